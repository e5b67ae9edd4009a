/*
 * Checks two drawing helpers of the awt package. Every ArrowStyle constant must give 16-pixel-wide
 * icons and an English title equal to its name. StringPainter must draw "a2" differently from a
 * plain Graphics2D but draw "ab" pixel for pixel the same.
 */
package org.jallerex.utils.awt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

public class ArrowStyleTest {

	@Test
	public void stylesHaveIconsAndTitles() {
		for (ArrowStyle style : ArrowStyle.values()) {
			assertEquals(16, style.getIcon().getIconWidth());
			assertEquals(16, style.getIcon(Boolean.TRUE).getIconWidth());
			assertEquals(style.toString(), style.getTitle(Locale.ENGLISH));
		}
		assertNull(ArrowStyle.open.getIcon("x"));
		assertTrue(ArrowStyle.centeredRound.isCircular());
		assertFalse(ArrowStyle.full.isCircular());
	}

	/**
	 * Sets the same colour, font and text hints before either branch, so the two images differ
	 * only by who drew the string. It returns all 60x30 pixels row by row, with a scan width of
	 * 60, ready for Arrays.equals.
	 */
	private static int[] draw(String text, boolean painter) {
		BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.setFont(new Font("Times New Roman", Font.PLAIN, 16));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		if (painter)
			new StringPainter(g).drawString(text, 5, 20);
		else
			g.drawString(text, 5, 20);
		g.dispose();
		return image.getRGB(0, 0, 60, 30, null, 0, 60);
	}

	@Test
	public void stringPainterStrokesThePlainTwo() {
		assertFalse(Arrays.equals(draw("a2", false), draw("a2", true)));
		assertArrayEquals(draw("ab", false), draw("ab", true));
	}
}
