package org.jallerex.utils.db;

import java.io.IOException;

/**
 * A random access file with the typed reads and writes that stored objects use. Numbers are
 * big-endian; strings are modified UTF-8 with a 2-byte (UTF) or 4-byte (UTFHuge) length.
 */
public interface IRandomAccessFile extends IRandomAccessFileBase {
	public void write(byte[] b) throws IOException;

	public void write(byte[] b, int length) throws IOException;

	public void writeBoolean(boolean v) throws IOException;

	public void writeByte(byte v) throws IOException;

	public void writeShort(short v) throws IOException;

	public void writeInt(int v) throws IOException;

	public void writeLong(long v) throws IOException;

	public void writeUTF(String str) throws IOException;

	public void writeUTFHuge(String str) throws IOException;

	public int read(byte[] b) throws IOException;

	public boolean readBoolean() throws IOException;

	public byte readByte() throws IOException;

	public short readShort() throws IOException;

	public int readInt() throws IOException;

	public long readLong() throws IOException;

	public int[] readInts(int count) throws IOException;

	public short[] readShorts(int count) throws IOException;

	public byte[] readBytes(int count) throws IOException;

	public String readUTF() throws IOException;

	public String readUTFHuge() throws IOException;

	public int getTotalWriteOperations();

	public long getTotalBytesWritten();

	public int getTotalReadOperations();

	public long getTotalBytesRead();
}
