/*
 * Checks that Paragraph.format wraps text at spaces to a width, keeps blank lines and uses a given
 * line separator.
 */
package org.jallerex.utils.paragraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class ParagraphTest {
	@Test
	void wrapsAtSpacesAndKeepsLineBreaks() {
		assertEquals("aa bb\ncc\n\ndd", Paragraph.format("aa bb cc\n\ndd", 5));
		// "longword" is wider than 5 but is kept whole on its own line.
		assertEquals("a\r\nlongword\r\nb", Paragraph.format("a longword b", 5, "\r\n"));
	}
}
