package org.jallerex.utils.geom.geom2d;

/**
 * Immutable pair of ints, usable as a hash key.
 */
public class IntPoint {
	private final int x;
	private final int y;

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IntPoint)) {
			return false;
		}
		IntPoint p = (IntPoint) obj;
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(x).append(", ").append(y).append("]").toString();
	}
}
