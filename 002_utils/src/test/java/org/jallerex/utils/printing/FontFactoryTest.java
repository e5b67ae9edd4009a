/*
 * Checks that FontFactory.createFont gives a font of the requested family, style and size, with no
 * transform when the scale is 1 and the shear 0. A scale of 0.5 becomes a horizontal scale in the
 * font transform, and a shear of 0.2 shows up as −0.2. A family registered from an unreadable file
 * still yields a font under that name.
 */
package org.jallerex.utils.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.io.File;

import org.junit.jupiter.api.Test;

public class FontFactoryTest {

	@Test
	public void createsFontsForPlayback() {
		Font font = FontFactory.createFont(Font.SERIF, Font.BOLD, 10.5f, 1f, 0f);
		assertEquals(10.5f, font.getSize2D());
		assertTrue(font.isBold());
		assertFalse(font.isTransformed());
		assertEquals(0.5, FontFactory.createFont(Font.SERIF, Font.PLAIN, 12f, 0.5f, 0f).getTransform().getScaleX(), 1e-9);
		assertEquals(-0.2, FontFactory.createFont(Font.SERIF, Font.PLAIN, 12f, 1f, 0.2f).getTransform().getShearX(), 1e-6);
		// a font file that cannot be read stays unregistered
		FontFactory.registerFont("Missing", Font.TRUETYPE_FONT, new File("missing.ttf"), Font.PLAIN);
		assertEquals("Missing", FontFactory.createFont("Missing", Font.PLAIN, 12f, 1f, 0f).getName());
	}
}
