/*
 * Every read returns -1 at once, so readers see end of stream.
 */
package org.jallerex.utils.io;

import java.io.InputStream;

/**
 * An empty stream.
 */
public class NullInputStream extends InputStream {

	@Override
	public int read() {
		return -1;
	}
}
