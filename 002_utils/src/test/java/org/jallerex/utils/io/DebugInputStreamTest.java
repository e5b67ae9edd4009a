/*
 * Tests that a debugging stream and reader pass their data through unchanged while echoing it to
 * System.out. The test redirects System.out into a buffer and restores it in finally.
 */
package org.jallerex.utils.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DebugInputStreamTest {

	@Test
	void streamAndReaderPassTheDataAndEchoIt() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream echo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(echo, true, "UTF-8"));
		try {
			byte[] data = "a\\b\r\n\u00e9".getBytes(StandardCharsets.UTF_8);
			DebugInputStream stream = new DebugInputStream(new ByteArrayInputStream(data));
			assertArrayEquals(data, IOUtils.loadBinaryFile(stream));
			DebugReader reader = new DebugReader(new StringReader("x\u00e9"));
			assertEquals("x\u00e9", IOUtils.loadTextFile(reader));
		} finally {
			System.setOut(out);
		}
		String nl = System.lineSeparator();
		// Stream bytes echo after "[s] " with the backslash doubled, CR and LF as \r and \n, and
		// other bytes as two hex digits. Reader characters echo after "[r] " with four hex digits.
		assertEquals("[s] a\\\\b\\r\\n\\C3\\A9" + nl + "[r] x\\00E9" + nl, echo.toString("UTF-8"));
	}
}
