package org.jallerex.utils.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Base for vector-drawn icons, with a size that defaults to 16x16 and can be changed. It also
 * provides two-stop colour pairs that subclasses feed into gradient paints.
 */
public abstract class IconBase implements Icon {

	private int width = 16, height = 16;

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	protected Color getGreenColor(Component c, int i) {
		// A disabled component gets the look-and-feel inactive text colour for both stops, which
		// flattens the gradient.
		if (!c.isEnabled()) {
			return UIManager.getColor("TextField.inactiveForeground");
		}
		// An index of 0 picks the darker stop, and any other index picks the lighter one.
		return i == 0 ? new Color(0, 100, 0) : new Color(100, 230, 100);
	}

	protected Color getRedColor(Component c, int i) {
		if (!c.isEnabled()) {
			return UIManager.getColor("TextField.inactiveForeground");
		}
		return i == 0 ? new Color(150, 0, 0) : new Color(255, 50, 100);
	}

	/**
	 * Both setDimension overloads return this so they can be chained after construction.
	 */
	public IconBase setDimension(Dimension d) {
		this.width = d.width;
		this.height = d.height;
		return this;
	}

	public IconBase setDimension(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

}
