/*
 * Wraps a byte array so that it can act as a hash key compared by content.
 */
package org.jallerex.utils.io;

import java.util.Arrays;

public class Bytes {
	private byte[] data;

	public Bytes(byte[] data) {
		// The array is stored, not copied, so later changes to it alter equality and hash.
		this.data = data;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Bytes && Arrays.equals(data, ((Bytes) obj).data);
	}

	@Override
	public int hashCode() {
		if (data.length == 0) {
			return 1;
		}
		// Mixes the length with the first, middle and last bytes, which stays consistent with
		// content equality.
		return data.length ^ data[0] ^ data[data.length / 2] ^ data[data.length - 1];
	}
}
