package org.jallerex.utils.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.PolyLine;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.swing.MySwingUtils;

/**
 * Draws a filled triangle pointing left, rotated about its centre by the subclass's getAngle and
 * centred in the icon.
 */
public abstract class IconArrow extends IconBase {

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;
		boolean antialiasing = MySwingUtils.setAntialiasing(g, true);
		g2.setColor(Color.BLACK);
		// The triangle spans 60% of the width and 80% of the height. For 16x16 it is 9.6 by 12.8,
		// centred at (8+x, 8+y).
		float width = getIconWidth(), aWidth = 0.6f * width;
		float height = getIconHeight(), aHeight = 0.8f * height;
		Point offset = new Point(width / 2, height / 2).plus(x, y);
		// The gradient covers the triangle's unrotated bounding box, so it does not turn with the
		// arrow.
		g2.setPaint(Rectangle.EMPTY.inflate(aWidth / 2, aHeight / 2)
				.offset(offset).createGradientPaint(getGreenColor(c, 0), getGreenColor(c, 1)));
		g2.fill(new PolyLine(new Point[] { new Point(-aWidth / 2, 0), new Point(aWidth / 2, -aHeight / 2),
				new Point(aWidth / 2, aHeight / 2) }).rotate(new Point(0, 0), getAngle()).move(offset).toAwt());
		MySwingUtils.setAntialiasing(g, antialiasing);
	}

	protected abstract double getAngle();
}
