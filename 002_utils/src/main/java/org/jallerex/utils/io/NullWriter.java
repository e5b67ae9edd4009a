package org.jallerex.utils.io;

import java.io.Writer;

/**
 * Discards everything written to it.
 */
public class NullWriter extends Writer {
	public void write(char[] cbuf, int off, int len) {
	}

	public void flush() {
	}

	public void close() {
	}
}
