package org.jallerex.utils.geom.geom2d;

/**
 * Immutable displacement (dx, dy) of the plane.
 */
public class Vector {
	public static final Vector ZERO = new Vector(0, 0);

	private final double dx;
	private final double dy;

	public Vector(double dx, double dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * Unit vector at the given angle, (cos, sin).
	 */
	public Vector(double angle) {
		this(Math.cos(angle), Math.sin(angle));
	}

	public final double getDx() {
		return dx;
	}

	public final double getDy() {
		return dy;
	}

	public Vector scale(double scale) {
		return new Vector(dx * scale, dy * scale);
	}

	public Vector plus(Vector v) {
		return new Vector(dx + v.dx, dy + v.dy);
	}

	public Vector neg() {
		return new Vector(-dx, -dy);
	}

	public double angle() {
		return Math.atan2(dy, dx);
	}

	public double length() {
		return Math.hypot(dx, dy);
	}

	/**
	 * Scalar (dot) product.
	 */
	public double sprod(Vector v) {
		return dx * v.dx + dy * v.dy;
	}

	@Override
	public String toString() {
		return new StringBuilder("<").append(dx).append(", ").append(dy).append(">").toString();
	}
}
