package org.jallerex.utils.swing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Small graphics helpers.
 */
public class GrUtils {

	/**
	 * Component that icons are painted with when there is none on screen.
	 */
	public static final JButton ICON_HOST = new JButton();

	/**
	 * Blocks until a Toolkit image is fully loaded, so that its width and height are known.
	 */
	public static void waitForImage(Image image) {
		MediaTracker tracker = new MediaTracker(ICON_HOST);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Paints an icon once into an image icon. Some look and feel icons paint only onto the kind of
	 * component they were made for; the copy paints onto any component, e.g. a list renderer label.
	 */
	public static Icon convertIcon(Icon icon) {
		if (icon == null || icon instanceof ImageIcon || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return icon;
		}
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			icon.paintIcon(ICON_HOST, g, 0, 0);
		} finally {
			g.dispose();
		}
		return new ImageIcon(image);
	}
}
