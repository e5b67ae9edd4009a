/*
 * Passes bytes from the wrapped stream through unchanged while echoing each one to standard output
 * as escaped text lines prefixed "[s] ". Bulk reads reach this through InputStream's default
 * methods, which call read() per byte.
 */
package org.jallerex.utils.io;

import java.io.IOException;
import java.io.InputStream;

import org.jallerex.utils.lang.HexEncoder;

public class DebugInputStream extends InputStream {
	private static final int LINE_LENGTH = 80;
	private InputStream inner;

	public DebugInputStream(InputStream inner) {
		this.inner = inner;
	}

	private StringBuilder line = new StringBuilder();

	@Override
	public int read() throws IOException {
		int value = inner.read();
		if (value != -1) {
			// The backslash is escaped first so that the escapes below stay unambiguous.
			if (value == '\\') {
				flush("\\\\");
			} else if (value >= 32 && value < 128) {
				flush(String.valueOf((char) value));
			} else if (value == '\r') {
				flush("\\r");
			} else if (value == '\n') {
				flush("\\n");
			} else if (value == '\t') {
				flush("\\t");
			} else {
				// Control bytes and bytes from 128 to 255 appear as a backslash and two hex
				// digits.
				flush("\\" + HexEncoder.toHex(value, 2));
			}
		}
		return value;
	}

	/**
	 * Lines never reach 80 characters: a 78-character line plus "\\r" prints the 78 and starts
	 * over, while at 79 the escape is split, "\\" ending one line and "r" beginning the next.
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
		System.out.println("[s] " + line);
	}
}
