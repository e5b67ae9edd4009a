/*
 * Paints a private JCheckBox into a fixed 16x16 icon, so a checkbox look can be shown wherever a
 * Swing Icon is accepted. Callers set the selected, enabled and blended state with the setters
 * before each paint.
 */
package org.jallerex.utils.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.jallerex.utils.colors.ColorManager;

public class CheckBoxIcon implements Icon {

	JCheckBox box = new JCheckBox("");
	private boolean enabled = true;
	private boolean blended;

	{
		box.setSize(16, 16);
		box.setOpaque(false);
		box.setBorder(null);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The box is shifted 2 pixels right and painted at the origin of a translated Graphics,
		// and the translation is undone at the end so the caller's Graphics is left as it was.
		x += 2;
		g.translate(x, y);
		box.setEnabled(enabled && c.isEnabled());
		box.paint(g);
		if (blended) {
			// The cast requires c to be a JComponent whenever blended is true.
			g.setColor(ColorManager.transparent(((JComponent) c).getBackground(), 0.5));
			g.fillRect(0, 0, getIconWidth(), getIconHeight());
		}
		g.translate(-x, -y);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSelected(boolean selected) {
		box.setSelected(selected);
	}

	@Override
	public int getIconWidth() {
		return 16;
	}

	@Override
	public int getIconHeight() {
		return 16;
	}

	public void setBlended(boolean blended) {
		this.blended = blended;
	}

}
