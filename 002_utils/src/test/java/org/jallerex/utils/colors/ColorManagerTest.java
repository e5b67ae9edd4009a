/*
 * Checks how ColorManager parses colour strings (short and long hex, comma lists, names with an
 * alpha value, and masks) and how it formats colours back. It then checks the 16 standard colours,
 * mixing that respects hue wrap-around, and distance and transparency.
 */
package org.jallerex.utils.colors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;

import org.jallerex.utils.colors.ColorManager.ColorMask;
import org.junit.jupiter.api.Test;

public class ColorManagerTest {

	@Test
	public void parsesAndFormatsColours() {
		assertEquals(Color.WHITE, ColorManager.colorFromString("#fff"));
		// A three-digit hex code doubles each digit: #123 becomes 0x11, 0x22, 0x33.
		assertEquals(new Color(0x11, 0x22, 0x33), ColorManager.colorFromString("#123"));
		// With eight digits the last pair is alpha: 0x80 is 128.
		assertEquals(new Color(255, 0, 0, 128), ColorManager.colorFromString("#ff000080"));
		assertEquals(new Color(10, 20, 30, 40), ColorManager.colorFromString("10, 20,30,40"));
		assertEquals(new Color(255, 0, 0, 128), ColorManager.colorFromString("red,128"));
		assertEquals(new Color(0, 255, 255), ColorManager.colorFromString("cyan"));
		assertNull(ColorManager.colorFromString("nosuchcolour"));
		assertEquals(Color.BLACK, ColorManager.colorFromString("bad,bad,bad", Color.BLACK));
		// A "*" component makes a ColorMask. combine keeps the mask's red of 255 and takes green,
		// blue and alpha (20, 30, 40) from its argument.
		ColorMask mask = (ColorMask) ColorManager.colorFromString("255,*,*");
		assertEquals(new Color(255, 20, 30, 40), mask.combine(new Color(10, 20, 30, 40)));

		// The colour parsed from "cyan" is written back as "aqua".
		assertEquals("aqua", ColorManager.toString(new Color(0, 255, 255)));
		assertEquals("1,2,3,4", ColorManager.toString(new Color(1, 2, 3, 4)));
		assertEquals("rgb(255,0,0)", ColorManager.getNameOfColorCss(Color.RED));
		// An alpha of 51 out of 255 is 0.2.
		assertEquals("rgba(255,0,0,0.2)", ColorManager.getNameOfColorCss(new Color(255, 0, 0, 51)));
		assertEquals(Color.RED, ColorManager.colorFromString(ColorManager.toString(Color.RED)));
	}

	@Test
	public void standardColoursAndMixing() {
		ArrayList<Color> standard = new ArrayList<Color>();
		for (Color c : ColorManager.getStandardColors())
			standard.add(c);
		assertEquals(16, standard.size());
		assertEquals(Color.BLACK, standard.get(0));
		assertTrue(ColorManager.getAllColors().size() > 100);
		assertFalse(ColorManager.getNonStandardColors().iterator().next().equals(Color.BLACK));

		// hues 0.9 and 0.1 meet at 0 (red) across the wrap, not at 0.5
		Color a = Color.getHSBColor(0.9f, 1, 1), b = Color.getHSBColor(0.1f, 1, 1);
		Color mix = ColorManager.mixColors(a, b);
		float[] hsb = Color.RGBtoHSB(mix.getRed(), mix.getGreen(), mix.getBlue(), null);
		assertTrue(hsb[0] < 0.01 || hsb[0] > 0.99, "" + hsb[0]);
		// Half white and half black gives 127.5 per channel, which comes out as 128.
		assertEquals(new Color(128, 128, 128), ColorManager.mixColorsRgb(Color.WHITE, Color.BLACK, 0.5f));
		// The distance across the wrap is 0.2, not 0.8.
		assertEquals(0.2, ColorManager.distance(a, b), 1e-6);
		// Transparency 0.25 leaves 255 * 0.75 = 191.25, which is stored as 191.
		assertEquals(191, ColorManager.transparent(Color.RED, 0.25).getAlpha());
	}
}
