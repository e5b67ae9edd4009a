package org.jallerex.utils.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.swing.MySwingUtils;

/**
 * Draws a centred square filled with a red gradient.
 */
public class IconStop extends IconBase {

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;
		boolean antialiasing = MySwingUtils.setAntialiasing(g, true);
		g2.setColor(Color.BLACK);
		float width = getIconWidth();
		float height = getIconHeight();
		// The side is 0.6 of the width only, so the height does not shrink the square. At 16x16
		// the side is 9.6, centred at (8+x, 8+y).
		float aSize = 0.6f * width;
		Point offset = new Point(width / 2, height / 2).plus(x, y);
		Rectangle rect = Rectangle.EMPTY.inflate(aSize / 2, aSize / 2).offset(offset);
		g2.setPaint(rect.createGradientPaint(getRedColor(c, 0), getRedColor(c, 1)));
		g2.fill(rect.toAwt());
		// The caller's previous antialiasing setting is restored.
		MySwingUtils.setAntialiasing(g, antialiasing);
	}
}
