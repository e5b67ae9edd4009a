/*
 * Models a circle by center and radius, with direct formulas for containment, bounds, moves,
 * uniform scaling and intersection with a line or another circle. The general affine transform and
 * the distance go through toCannonicalView, which builds the outline from four quarter arcs.
 * Circles are written to and read back from the XML attributes x, y and radius.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import org.jallerex.utils.lang.NotImplementedException;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class Circle implements IShape2D {
	private Point center;
	private double radius;

	public final Point getCenter() {
		return center;
	}

	public final double getRadius() {
		return radius;
	}

	public Circle(Point center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	public Circle(double x, double y, double radius) {
		this.center = new Point(x, y);
		this.radius = radius;
	}

	@Override
	public Shape toAwt() {
		return new Ellipse2D.Double(center.getX() - radius, center.getY() - radius, 2.0 * radius, 2.0 * radius);
	}

	@Override
	public boolean contains(Point point) {
		double dx = point.getX() - center.getX();
		double dy = point.getY() - center.getY();

		if (dx * dx + dy * dy <= this.radius * this.radius) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Circle move(Point offset) {
		return new Circle(center.plus(offset), this.radius);
	}

	/**
	 * Only the center moves, since a circle keeps its shape under rotation.
	 */
	public IShape2D rotate(Point center, double angle) {
		return new Circle(this.center.rotate(center, angle), this.radius);
	}

	@Override
	public IShape2D transform(AffineTransform t) {
		return toCannonicalView().transform(t);
	}

	/**
	 * The radius takes the absolute factor, so a negative scale still gives a positive radius.
	 */
	@Override
	public IShape2D scale(double scale) {
		return new Circle(center.scale(scale), this.radius * Math.abs(scale));
	}

	/**
	 * Only factors of equal magnitude keep a circle a circle; any other factor throws
	 * NotImplementedException.
	 */
	@Override
	public IShape2D scale(Size scale) {
		if (Math.abs(scale.getHeight()) == Math.abs(scale.getWidth())) {
			return new Circle(this.center.scale(scale), this.radius * Math.abs(scale.getHeight()));
		} else {
			throw new NotImplementedException();
		}
	}

	@Override
	public double distance(Point point) {
		return toCannonicalView().distance(point);
	}

	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		// A zero-size rectangle at the center grown by the radius on each side.
		return new Rectangle(center, Size.ZERO).inflate(radius, radius);
	}

	public void writeXml(XmlWriter writer, String tagName) {
		writer.writeElement(tagName, "x", Format.format(center.getX()), "y", Format.format(center.getY()), "radius",
				Format.format(radius));
	}

	/**
	 * Reads back what writeXml writes; a missing attribute makes parseDouble throw
	 * NullPointerException.
	 */
	public static Circle parse(Attributes attributes) {
		return new Circle(
				new Point(Double.parseDouble(attributes.getValue("x")), Double.parseDouble(attributes.getValue("y"))),
				Double.parseDouble(attributes.getValue("radius")));
	}

	@Override
	public CanonicalConnector toCannonicalView() {
		// Rotates the quarter arc by 0, 90, 180 and 270 degrees about the origin and joins the
		// four; the result is scaled by the radius first and moved to the center last.
		CompoundConnector con = new CompoundConnector();
		for (int i = 0; i < 4; ++i) {
			con.add(Arc.QUADRANT1.rotate(Point.ZERO, Math.PI / 2 * i));
		}
		return new ConnectorShape(con.scale(radius).move(center), true).toCannonicalView();
	}

	public Point[] circleIntersection(Circle c) {
		return circleIntersection(this, c);
	}

	/**
	 * Intersects two circles by intersecting the larger one with the line through
	 * both intersection points.
	 */
	public static Point[] circleIntersection(Circle c1, Circle c2) {
		// Subtracting the two circle equations cancels the squared x and y terms and leaves a
		// linear equation; a, b and c are its coefficients.
		double c = MathUtils.sqr(c2.getRadius()) - MathUtils.sqr(c1.getRadius()) + MathUtils.sqr(c1.getCenter().getX())
				- MathUtils.sqr(c2.getCenter().getX()) + MathUtils.sqr(c1.getCenter().getY())
				- MathUtils.sqr(c2.getCenter().getY());
		double a = 2.0 * (c2.getCenter().getX() - c1.getCenter().getX());
		double b = 2.0 * (c2.getCenter().getY() - c1.getCenter().getY());

		Line l = new Line(a, b, c);

		double[] p = (c1.getRadius() > c2.getRadius() ? c1 : c2).intersection(l);

		// Line parameters are turned into points on the same line they were computed for.
		Point[] points = new Point[p.length];
		for (int i = 0; i < p.length; ++i) {
			points[i] = l.getPoint(p[i]);
		}
		return points;
	}

	/**
	 * Substitutes p + s * v into the circle equation, giving a*s^2 + b*s + c = 0 in the line
	 * parameter s, and returns zero, one or two roots, smaller first when v is nonzero. Example:
	 * unit circle at the origin, line from (-2, 0) with vector (4, 0): a = 16, b = -16, c = 3, d =
	 * 64, so s = 0.25 and 0.75, the points (-1, 0) and (1, 0).
	 */
	public double[] intersection(Line line) {
		Point p = line.getP1();
		Vector v = line.getVector();
		double a = MathUtils.sqr(v.getDx()) + MathUtils.sqr(v.getDy());
		double b = 2.0 * (v.getDx() * (p.getX() - getCenter().getX()) + v.getDy() * (p.getY() - getCenter().getY()));
		double c = MathUtils.sqr(p.getX() - getCenter().getX()) + MathUtils.sqr(p.getY() - getCenter().getY())
				- MathUtils.sqr(getRadius());
		double d = b * b - 4 * a * c;
		if (d < 0) {
			return new double[0];
		} else if (d == 0) {
			return new double[] { -b / (2.0 * a) };
		} else {
			return new double[] { (-b - Math.sqrt(d)) / (2.0 * a), (-b + Math.sqrt(d)) / (2.0 * a) };
		}
	}
}
