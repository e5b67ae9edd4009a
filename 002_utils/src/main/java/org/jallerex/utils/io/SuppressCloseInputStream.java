package org.jallerex.utils.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream whose close() leaves the inner stream open, for parsers that close what they read.
 */
public class SuppressCloseInputStream extends FilterInputStream {

	public SuppressCloseInputStream(InputStream in) {
		super(in);
	}

	@Override
	public void close() {
		// the owner of the inner stream closes it
	}
}
