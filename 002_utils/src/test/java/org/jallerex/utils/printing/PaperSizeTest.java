/*
 * Checks the point sizes of A4 and Letter paper and that Letter's landscape format swaps width and
 * height. Also checks that orientation titles are localised, with English used for a locale that
 * has no title of its own, and that an orientation has an icon.
 */
package org.jallerex.utils.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.print.PageFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;

public class PaperSizeTest {

	@Test
	public void paperSizesAndOrientations() {
		assertEquals(595.3, PaperSize.A4.getSize().getWidth(), 0.1);
		assertEquals(841.9, PaperSize.A4.getSize().getHeight(), 0.1);
		assertEquals(612, PaperSize.Letter.getPaper().getWidth(), 0.1);
		// The landscape format reports LANDSCAPE and is 792 points wide, which is Letter's height.
		// The portrait format keeps the width of 612.
		PageFormat landscape = PaperSize.Letter.getLandscape();
		assertEquals(PageFormat.LANDSCAPE, landscape.getOrientation());
		assertEquals(792, landscape.getWidth(), 0.1);
		assertEquals(612, PaperSize.Letter.getPortrait().getWidth(), 0.1);
		assertEquals("Reversed landscape", Orientation.reversedLandscape.getTitle(Locale.ENGLISH));
		// The third argument is only the message shown when the assertion fails.
		assertEquals("Portrait", Orientation.portrait.getTitle(new Locale("cs")), "English fallback");
		assertNotNull(Orientation.landscape.getIcon());
	}
}
