package org.jallerex.utils.io;

import java.io.ByteArrayInputStream;

/**
 * A byte array stream that hands its whole buffer over, so a reader that needs all data at once
 * takes it without a copy.
 */
public class MyByteArrayInputStream extends ByteArrayInputStream {

	public MyByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	public byte[] getBuf() {
		return buf;
	}
}
