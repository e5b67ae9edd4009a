package org.jallerex.utils.geom.geom2d;

/**
 * Margins of a rectangle in double precision, in the order of java.awt.Insets.
 */
public class Insets {
	private final double top;
	private final double left;
	private final double bottom;
	private final double right;

	public Insets(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public final double getTop() {
		return top;
	}

	public final double getLeft() {
		return left;
	}

	public final double getBottom() {
		return bottom;
	}

	public final double getRight() {
		return right;
	}

	/**
	 * left + right
	 */
	public double getWidth() {
		return left + right;
	}

	/**
	 * top + bottom
	 */
	public double getHeight() {
		return top + bottom;
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(top).append(", ").append(left).append(", ").append(bottom).append(", ").append(right).append("]").toString();
	}
}
