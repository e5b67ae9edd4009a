package org.jallerex.utils.io;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A growing array of bytes, as StringBuilder for chars.
 */
public class ByteBuilder {
	private byte[] data = new byte[16];
	private int length;

	private void ensureCapacity(int capacity) {
		if (capacity > data.length) {
			data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
		}
	}

	public ByteBuilder append(byte b) {
		ensureCapacity(length + 1);
		data[length++] = b;
		return this;
	}

	/**
	 * Appends the low byte of b.
	 */
	public ByteBuilder appendByte(int b) {
		return append((byte) b);
	}

	public ByteBuilder append(byte[] b, int off, int len) {
		ensureCapacity(length + len);
		System.arraycopy(b, off, data, length, len);
		length += len;
		return this;
	}

	/**
	 * Appends the remaining bytes of the buffer.
	 */
	public ByteBuilder append(ByteBuffer buffer) {
		int len = buffer.remaining();
		ensureCapacity(length + len);
		buffer.get(data, length, len);
		length += len;
		return this;
	}

	public byte get(int index) {
		if (index >= length) {
			throw new IndexOutOfBoundsException(index + " >= " + length);
		}
		return data[index];
	}

	public int getLength() {
		return length;
	}

	public void clear() {
		length = 0;
	}

	/**
	 * The bytes held, wrapped without a copy.
	 */
	public ByteBuffer asByteBuffer() {
		return ByteBuffer.wrap(data, 0, length);
	}
}
