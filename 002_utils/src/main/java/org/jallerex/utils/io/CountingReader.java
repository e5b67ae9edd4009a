package org.jallerex.utils.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Passes characters through and counts those consumed, so getPosition() is the offset of the next
 * character to be read.
 */
public class CountingReader extends Reader {
	private Reader inner;
	private long position;

	public CountingReader(Reader inner) {
		this.inner = inner;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		int count = inner.read(cbuf, off, len);
		if (count > 0) position += count;
		return count;
	}

	@Override public void close() throws IOException {
		inner.close();
	}

	public long getPosition() {
		return position;
	}
}
