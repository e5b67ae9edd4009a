/*
 * Tests iterating over a reader's lines: CRLF and LF both end a line, an empty line is kept, and
 * the last line needs no line end.
 */
package org.jallerex.utils.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TextFileIterableTest {

	@Test
	void iteratesTheLines() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : new TextFileIterable(new BufferedReader(new StringReader("one\r\ntwo\n\nfour")))) {
			lines.add(line);
		}
		assertEquals("[one, two, , four]", lines.toString());
	}
}
