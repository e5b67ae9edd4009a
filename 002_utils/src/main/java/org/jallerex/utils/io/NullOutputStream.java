/*
 * Both write methods return at once and keep nothing.
 */
package org.jallerex.utils.io;

import java.io.OutputStream;

/**
 * Discards all bytes written.
 */
public class NullOutputStream extends OutputStream {

	@Override
	public void write(int b) {
	}

	/**
	 * Overridden so array writes skip OutputStream's per-byte write loop.
	 */
	@Override
	public void write(byte[] b, int off, int len) {
	}
}
