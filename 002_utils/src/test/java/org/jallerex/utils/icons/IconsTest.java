package org.jallerex.utils.icons;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

public class IconsTest {

	private static BufferedImage paint(Icon icon) {
		BufferedImage image = new BufferedImage(icon.getIconWidth() + 4, icon.getIconHeight() + 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(new JLabel(), g, 2, 2);
		g.dispose();
		return image;
	}

	private static boolean painted(BufferedImage image, int x, int y) {
		return (image.getRGB(x, y) >>> 24) > 0;
	}

	@Test
	public void iconsDrawnInCode() {
		// the arrow points left: its tip is at the left middle, the corners on the left stay empty
		BufferedImage left = paint(new IconArrow() {
			@Override
			protected double getAngle() {
				return 0;
			}
		});
		assertTrue(painted(left, 8, 10));
		assertTrue(painted(left, 14, 4));
		assertFalse(painted(left, 5, 4));
		BufferedImage up = paint(new IconAltArrow() {
			@Override
			protected double getAngle() {
				return Math.PI / 2;
			}
		});
		// turned a quarter, the shaft runs from the middle down and the tip points up
		assertTrue(painted(up, 10, 15));
		assertFalse(painted(up, 4, 15));
		BufferedImage stop = paint(new IconStop().setDimension(20, 20));
		assertTrue(painted(stop, 12, 12));
		assertFalse(painted(stop, 5, 5));
		assertEquals(new Color(150, 0, 0).getRed(), new Color(stop.getRGB(7, 7)).getRed(), 30);

		CheckBoxIcon box = new CheckBoxIcon();
		box.setSelected(true);
		CompoundIcon both = new CompoundIcon(2, box, null, new IconStop());
		assertEquals(34, both.getIconWidth());
		BufferedImage image = paint(both);
		assertTrue(painted(image, 28, 10));
	}
}
