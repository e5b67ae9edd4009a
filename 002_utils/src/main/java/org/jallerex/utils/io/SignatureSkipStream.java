package org.jallerex.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Skips a leading UTF-8 byte order mark (EF BB BF); any other start is passed on unchanged.
 * The check is made at the first read, so the constructor does not block.
 */
public class SignatureSkipStream extends PushbackInputStream {
	private boolean checked;

	public SignatureSkipStream(InputStream in) {
		super(in, 3);
	}

	private void check() throws IOException {
		if (checked) {
			return;
		}
		checked = true;
		byte[] start = new byte[3];
		int n = 0;
		for (int r; n < 3 && (r = in.read(start, n, 3 - n)) != -1;) {
			n += r;
		}
		if (n == 3 && start[0] == (byte) 0xEF && start[1] == (byte) 0xBB && start[2] == (byte) 0xBF) {
			return;
		}
		unread(start, 0, n);
	}

	@Override
	public int read() throws IOException {
		check();
		return super.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		check();
		return super.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		check();
		return super.skip(n);
	}

	@Override
	public int available() throws IOException {
		check();
		return super.available();
	}
}
