package org.jallerex.utils.geom.geom3d;

/**
 * Line through p1 and p2, parameterised so that t = 0 gives p1 and t = 1 gives p2.
 */
public class Line {
	private final Point p1;
	private final Point p2;

	public Line(Point p1, Point p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	public Point getP1() {
		return p1;
	}

	public Point getP2() {
		return p2;
	}

	public double dx() { return p2.getX() - p1.getX(); }
	public double dy() { return p2.getY() - p1.getY(); }
	public double dz() { return p2.getZ() - p1.getZ(); }

	public double length() {
		return Math.sqrt(dx() * dx() + dy() * dy() + dz() * dz());
	}

	public Point getPoint(double t) {
		return new Point(p1.getX() + dx() * t, p1.getY() + dy() * t, p1.getZ() + dz() * t);
	}

	/**
	 * Scalar product of the two unit directions, the cosine of the angle between the lines.
	 */
	public double scalarProd(Line line) {
		return (dx() * line.dx() + dy() * line.dy() + dz() * line.dz()) / (length() * line.length());
	}
}
