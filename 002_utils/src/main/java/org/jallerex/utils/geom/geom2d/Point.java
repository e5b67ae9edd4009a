package org.jallerex.utils.geom.geom2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Immutable point of the plane. Every operation returns a new point.
 */
public class Point {
	public static final Point ZERO = new Point(0, 0);

	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Unit point at the given angle, (cos, sin).
	 */
	public Point(double angle) {
		this(Math.cos(angle), Math.sin(angle));
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public Point plus(Point p) {
		return new Point(x + p.x, y + p.y);
	}

	public Point plus(Size s) {
		return new Point(x + s.getWidth(), y + s.getHeight());
	}

	public Point plus(Vector v) {
		return new Point(x + v.getDx(), y + v.getDy());
	}

	public Point plus(double dx, double dy) {
		return new Point(x + dx, y + dy);
	}

	public Point minus(Point p) {
		return new Point(x - p.x, y - p.y);
	}

	public Point minus(Size s) {
		return new Point(x - s.getWidth(), y - s.getHeight());
	}

	public Point minus(Vector v) {
		return new Point(x - v.getDx(), y - v.getDy());
	}

	public Point scale(double scale) {
		return new Point(x * scale, y * scale);
	}

	public Point scale(double scaleX, double scaleY) {
		return new Point(x * scaleX, y * scaleY);
	}

	public Point scale(Size scale) {
		return new Point(x * scale.getWidth(), y * scale.getHeight());
	}

	public double getDistance(Point p) {
		return Math.hypot(x - p.x, y - p.y);
	}

	public double distance(Point p) {
		return getDistance(p);
	}

	/**
	 * Vector from p to this point.
	 */
	public Vector diff(Point p) {
		return new Vector(x - p.x, y - p.y);
	}

	/**
	 * Rotates about center the way AffineTransform.getRotateInstance does.
	 */
	public Point rotate(Point center, double angle) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double dx = x - center.x, dy = y - center.y;
		return new Point(center.x + dx * cos - dy * sin, center.y + dx * sin + dy * cos);
	}

	/**
	 * Rotates about the origin by quarter turns; 1 gives (-y, x), -1 gives (y, -x).
	 */
	public Point rotate90(int quarters) {
		switch (Math.floorMod(quarters, 4)) {
			case 1: return new Point(-y, x);
			case 2: return new Point(-x, -y);
			case 3: return new Point(y, -x);
			default: return this;
		}
	}

	public Point transform(AffineTransform t) {
		Point2D p = t.transform(toAwt(), null);
		return new Point(p.getX(), p.getY());
	}

	public static Point[] transform(Point[] points, AffineTransform t) {
		Point[] result = new Point[points.length];
		for (int i = 0; i < points.length; i++) {
			result[i] = points[i].transform(t);
		}
		return result;
	}

	public Point2D.Double toAwt() {
		return new Point2D.Double(x, y);
	}

	public java.awt.Point toAwtRound() {
		return new java.awt.Point((int) Math.round(x), (int) Math.round(y));
	}

	/**
	 * Mirrors in the x direction, (-x, y).
	 */
	public Point mirrorX() {
		return new Point(-x, y);
	}

	/**
	 * Mirrors in the y direction, (x, -y).
	 */
	public Point mirrorY() {
		return new Point(x, -y);
	}

	public boolean isNaN() {
		return Double.isNaN(x) || Double.isNaN(y);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point)) {
			return false;
		}
		Point p = (Point) obj;
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(x).append(", ").append(y).append("]").toString();
	}
}
