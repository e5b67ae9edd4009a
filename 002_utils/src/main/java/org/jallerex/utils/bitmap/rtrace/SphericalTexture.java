package org.jallerex.utils.bitmap.rtrace;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Texture of a sphere stored as the six faces of the enclosing cube, one image per face.
 */
public class SphericalTexture {
	/** Cube faces; x runs to the right, y down and z away from the viewer */
	public enum Segment {
		LEFT, RIGHT, TOP, BOTTOM, FRONT, BACK
	}

	private final BufferedImage[] faces;

	/**
	 * @param faces one image per face, in the order of Segment
	 */
	public SphericalTexture(BufferedImage... faces) {
		if (faces.length != Segment.values().length)
			throw new IllegalArgumentException("one image per segment expected");
		this.faces = faces;
	}

	/**
	 * Colour of the face at (u, v), both running 0..1 across the image; values outside are
	 * clamped to the border.
	 */
	public Color getColor(Segment segment, double u, double v) {
		BufferedImage image = faces[segment.ordinal()];
		int x = (int) Math.max(0, Math.min(image.getWidth() - 1, Math.floor(u * image.getWidth())));
		int y = (int) Math.max(0, Math.min(image.getHeight() - 1, Math.floor(v * image.getHeight())));
		return new Color(image.getRGB(x, y));
	}
}
