/*
 * Passes characters from the wrapped reader through unchanged while echoing them to standard
 * output as escaped text lines prefixed "[r] ", with the same 80-column wrapping as the byte
 * version. Control characters other than CR, LF and tab are shown with four hex digits, just as
 * non-ASCII ones are.
 */
package org.jallerex.utils.io;

import java.io.IOException;
import java.io.Reader;

import org.jallerex.utils.lang.HexEncoder;

public class DebugReader extends Reader {
	private static final int LINE_LENGTH = 80;
	private Reader inner;

	public DebugReader(Reader inner) {
		this.inner = inner;
	}

	private StringBuilder line = new StringBuilder();

	/**
	 * Appends while the line stays under 80 characters and splits a longer piece at the 80th
	 * column, so an escape can break across two printed lines.
	 */
	private void flush(String s) {
		if (line.length() + s.length() < LINE_LENGTH) {
			line.append(s);
		} else if (line.length() + s.length() == LINE_LENGTH) {
			flushLine();
			line.setLength(0);
			flush(s);
		} else {
			int split = LINE_LENGTH - line.length();
			flush(s.substring(0, split));
			flush(s.substring(split));
		}
	}

	@Override public void close() throws IOException {
		// Prints any partial line before closing the inner reader.
		if (line.length() > 0) {
			flushLine();
			line.setLength(0);
		}
		inner.close();
	}

	private void flushLine() {
		System.out.println("[r] " + line);
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		int count = inner.read(cbuf, off, len);
		// Only the count characters actually read are logged, starting at off; at end of input
		// count is -1 and nothing is logged.
		for (int i = 0; i < count; i++) {
			processChar(cbuf[i+off]);
		}
		return count;
	}

	private void processChar(char c) {
		if (c == -1) {
			return;
		} else if (c == '\\') {
			flush("\\\\");
		} else if (c >= 32 && c < 128) {
			flush(String.valueOf(c));
		} else if (c == '\r') {
			flush("\\r");
		} else if (c == '\n') {
			flush("\\n");
		} else if (c == '\t') {
			flush("\\t");
		} else {
			// Non-ASCII characters are shown as a backslash and four hex digits.
			flush("\\" + HexEncoder.toHex(c, 4));
		}
	}
}
