/*
 * Draws a filled arrow with a shaft and a head as one polygon. The polygon is built pointing left,
 * rotated about the icon centre by the subclass's getAngle, then moved to (x, y), and filled with
 * a gradient over its bounding box.
 */
package org.jallerex.utils.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.PolyLine;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.geom.geom2d.Vector;
import org.jallerex.utils.swing.MySwingUtils;

public abstract class IconAltArrow extends IconBase {

	private double lineWidth = 0.2;
	private double arrowWidth = 0.8;
	private double openAngle = 60;
	private double backAngle = 80;

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;
		boolean antialiasing = MySwingUtils.setAntialiasing(g, true);
		PolyLine shape = createShape();
		shape = shape.rotate(new Point(getIconWidth() / 2, getIconHeight() / 2), getAngle());
		shape = shape.move(new Point(x, y));
		Rectangle r = shape.getBoundingRect(false);
		g2.setPaint(r.createGradientPaint(getGreenColor(c, 0), getGreenColor(c, 1)));
		g2.fill(shape.toAwt());
		MySwingUtils.setAntialiasing(g, antialiasing);
	}

	private PolyLine createShape() {
		double w = getIconWidth(), h = getIconHeight();
		// Sizes scale with the geometric mean of width and height. For 16x16, s=16, so lw=3.2,
		// aw=12.8 and gap=4.8.
		double s = Math.sqrt(w * h);
		double lw = s * lineWidth;
		double aw = s * arrowWidth;
		double gap = (aw - lw) / 2;
		// At 16x16, back is 4.8/tan(80°) ≈ 0.85 and al is 4.8/tan(30°) ≈ 8.31. That gives ll ≈
		// 8.54, so the tip lands exactly at x=0.
		double back = gap / Math.tan(Math.toRadians(backAngle));
		double al = gap / Math.tan(Math.toRadians(openAngle / 2));
		double ll = w - al + back;
		// The outline starts at the right edge, runs down the shaft's end and left along the
		// shaft, then goes out to the head's barb, in to the tip, and back up.
		PolyLine shape = new PolyLine(new Point(w, h / 2 - lw / 2),
				new Vector[] { new Vector(0, lw), new Vector(-ll, 0), new Vector(back, gap), new Vector(-al, -aw / 2),
						new Vector(al, -aw / 2), new Vector(-back, gap) });
		return shape;
	}

	protected abstract double getAngle();
}
