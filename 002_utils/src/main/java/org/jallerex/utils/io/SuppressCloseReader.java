package org.jallerex.utils.io;

import java.io.FilterReader;
import java.io.Reader;

/**
 * A reader whose close() leaves the inner reader open, for parsers that close what they read.
 */
public class SuppressCloseReader extends FilterReader {

	public SuppressCloseReader(Reader in) {
		super(in);
	}

	@Override
	public void close() {
		// the owner of the inner reader closes it
	}
}
