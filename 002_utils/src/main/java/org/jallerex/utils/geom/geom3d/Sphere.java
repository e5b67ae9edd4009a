package org.jallerex.utils.geom.geom3d;

/**
 * Sphere given by its center and radius.
 */
public class Sphere {
	private final Point center;
	private final double radius;

	public Sphere(Point center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	public Point getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	/**
	 * The first point where the line, run in the direction p1 to p2, meets the sphere (the lowest
	 * line parameter), or Point.INVALID when it misses. Substituting p1 + t·d into |x - c|² = r²
	 * gives a·t² + b·t + c = 0.
	 */
	public Point nearestIntersect(Line line) {
		Point p = line.getP1();
		double px = p.getX() - center.getX(), py = p.getY() - center.getY(), pz = p.getZ() - center.getZ();
		double a = line.dx() * line.dx() + line.dy() * line.dy() + line.dz() * line.dz();
		double b = 2 * (line.dx() * px + line.dy() * py + line.dz() * pz);
		double c = px * px + py * py + pz * pz - radius * radius;
		double d = b * b - 4 * a * c;
		if (d < 0 || a == 0) {
			return Point.INVALID;
		}
		return line.getPoint((-b - Math.sqrt(d)) / (2 * a));
	}
}
