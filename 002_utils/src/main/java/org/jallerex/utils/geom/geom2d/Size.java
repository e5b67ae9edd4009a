package org.jallerex.utils.geom.geom2d;

/**
 * Immutable width and height; negative values are allowed and mean mirroring when used as a scale.
 */
public class Size {
	public static final Size ZERO = new Size(0, 0);

	private final double width;
	private final double height;

	public Size(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public final double getWidth() {
		return width;
	}

	public final double getHeight() {
		return height;
	}

	public Size scale(double scale) {
		return new Size(width * scale, height * scale);
	}

	public Size scale(double scaleX, double scaleY) {
		return new Size(width * scaleX, height * scaleY);
	}

	public Size scale(Size scale) {
		return new Size(width * scale.width, height * scale.height);
	}

	public Size abs() {
		return new Size(Math.abs(width), Math.abs(height));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Size)) {
			return false;
		}
		Size s = (Size) obj;
		return Double.compare(width, s.width) == 0 && Double.compare(height, s.height) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(width) * 31 + Double.hashCode(height);
	}

	@Override
	public String toString() {
		return new StringBuilder().append(width).append(" x ").append(height).toString();
	}
}
