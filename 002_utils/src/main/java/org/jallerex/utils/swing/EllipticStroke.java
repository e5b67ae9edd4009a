/*
 * Implements a java.awt.Stroke whose pen is an ellipse with diameters x and y, rotated by angle.
 * createStrokedShape maps the path into a space where that ellipse becomes a circle of width 10,
 * strokes it there with round caps and joins, and maps the outline back. getBounds gives the pen's
 * bounding rectangle, and writeXml and parse store and read the same three attributes.
 */
package org.jallerex.utils.swing;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;

import org.jallerex.utils.geom.geom2d.Circle;
import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.geom.geom2d.Size;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class EllipticStroke implements Stroke {

	private double x,y,angle;
	/**
	 * Width of the round pen in the transformed space; the scale x / SCALE turns it back into
	 * diameter x.
	 */
	private static final float SCALE = 10.f;
	public EllipticStroke(double x, double y, double angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}
	
	@Override
	public Shape createStrokedShape(Shape p) {
		final AffineTransform t = new AffineTransform();
		// With rotate before scale, points are scaled first and then rotated, so the 10-wide
		// circle becomes an x-by-y ellipse turned by angle.
		t.rotate(angle);
		t.scale(x/SCALE, y/SCALE);
		AffineTransform ti;
		try {
			// A zero x or y makes the transform non-invertible, and this then throws a
			// RuntimeException.
			ti = t.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new RuntimeException(e);
		}
		BasicStroke s = new BasicStroke(SCALE,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		GeneralPath gp = transformPath(s.createStrokedShape(transformPath(p,ti)),t);
		return gp;
	}
	
	private GeneralPath transformPath(Shape p, AffineTransform t) {
		GeneralPath gp = new GeneralPath();
		gp.append(p.getPathIterator(t),false);
		return gp;
	}

	public Rectangle getBounds() {
		// Radius 1 scaled by x/2 and y/2 gives the pen's diameters x and y before rotation,
		// matching the pen in createStrokedShape.
		return new Circle(Point.ZERO, 1.0).toCannonicalView().
			scale(new Size(x/2, y/2)).rotate(Point.ZERO, angle).getBoundingRect(false);
	}
	
	public void writeXml(XmlWriter writer, String name) {
		writer.writeElement(name,
				new String[]{"x", "y", "angle"}, 
				new String[]{Format.format(x), Format.format(y), Format.format(angle)});
	}
	
	/**
	 * Reads the attribute names writeXml writes; a missing attribute makes Double.parseDouble
	 * throw.
	 */
	public static EllipticStroke parse(Attributes attributes) {
		return new EllipticStroke(
				Double.parseDouble(attributes.getValue("x")),
				Double.parseDouble(attributes.getValue("y")),
				Double.parseDouble(attributes.getValue("angle")));
	}
	
	public double getAngle() {
		return angle;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

}
