package org.jallerex.utils.bitmap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jallerex.utils.swing.GrUtils;

/**
 * Copies, turns and converts bitmaps. Except for substituteColor, every method returns a new image
 * and leaves its argument unchanged.
 */
public class BitmapUtils {

	public static BufferedImage argbCopy(BufferedImage image) {
		return copy(image, BufferedImage.TYPE_INT_ARGB, null);
	}

	/**
	 * Opaque copy, with the image drawn over background.
	 */
	public static BufferedImage rgbCopy(BufferedImage image, Color background) {
		return copy(image, BufferedImage.TYPE_INT_RGB, background);
	}

	private static BufferedImage copy(Image image, int type, Color background) {
		BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		Graphics2D g = copy.createGraphics();
		if (background != null) {
			g.setColor(background);
			g.fillRect(0, 0, copy.getWidth(), copy.getHeight());
		}
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

	/**
	 * Turns a quarter counter-clockwise: the top row becomes the left column.
	 */
	public static BufferedImage rotate90(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage b = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setRGB(y, w - 1 - x, image.getRGB(x, y));
		return b;
	}

	public static BufferedImage rotate180(BufferedImage image) {
		return flipX(flipY(image));
	}

	/**
	 * Turns a quarter clockwise: the top row becomes the right column.
	 */
	public static BufferedImage rotate270(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage b = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setRGB(h - 1 - y, x, image.getRGB(x, y));
		return b;
	}

	/**
	 * Mirrors left to right.
	 */
	public static BufferedImage flipX(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setRGB(w - 1 - x, y, image.getRGB(x, y));
		return b;
	}

	/**
	 * Mirrors top to bottom.
	 */
	public static BufferedImage flipY(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setRGB(x, h - 1 - y, image.getRGB(x, y));
		return b;
	}

	/**
	 * Scales to the given size with bilinear interpolation.
	 */
	public static BufferedImage resample(BufferedImage image, Dimension size) {
		BufferedImage b = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, size.width, size.height, null);
		g.dispose();
		return b;
	}

	/**
	 * Replaces every pixel of exactly the colour from (alpha included) by to, in place.
	 */
	public static void substituteColor(BufferedImage image, Color from, Color to) {
		int f = from.getRGB(), t = to.getRGB();
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == f)
					image.setRGB(x, y, t);
	}

	/**
	 * Returns a BufferedImage as it is; any other image is loaded fully and drawn into an ARGB copy.
	 */
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		return copy(new ImageIcon(image).getImage(), BufferedImage.TYPE_INT_ARGB, null);
	}

	public static BufferedImage toBufferedImage(Icon icon) {
		BufferedImage b = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		icon.paintIcon(GrUtils.ICON_HOST, g, 0, 0);
		g.dispose();
		return b;
	}

	/**
	 * A toolkit image made from the pixels of image.
	 */
	public static Image toImage(BufferedImage image) {
		return Toolkit.getDefaultToolkit().createImage(image.getSource());
	}
}
