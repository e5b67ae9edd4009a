package org.jallerex.utils.geom.geom3d;

/**
 * Immutable point of space.
 */
public class Point {
	public static final Point ZERO = new Point(0, 0, 0);
	/**
	 * Marks a missing result, such as a ray that misses a sphere; compare it by identity.
	 */
	public static final Point INVALID = new Point(Double.NaN, Double.NaN, Double.NaN);

	private final double x;
	private final double y;
	private final double z;

	public Point(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final double getZ() {
		return z;
	}

	public Point scale(double scale) {
		return new Point(x * scale, y * scale, z * scale);
	}

	public Point plus(Point p) {
		return new Point(x + p.x, y + p.y, z + p.z);
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(x).append(", ").append(y).append(", ").append(z).append("]").toString();
	}
}
