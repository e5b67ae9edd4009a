package org.jallerex.utils.db;

import java.io.IOException;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;

/**
 * The part of java.io.RandomAccessFile that a storage layer needs: positioning, bulk reads and
 * writes, length and sync.
 */
public interface IRandomAccessFileBase {
	public void seek(long pos) throws IOException;

	public long getFilePointer() throws IOException;

	public void write(byte[] b, int off, int len) throws IOException;

	public int read(byte[] b, int off, int len) throws IOException;

	public long length() throws IOException;

	public void setLength(long newLength) throws IOException;

	public void sync() throws SyncFailedException, IOException;

	public void close() throws IOException;

	public FileChannel getChannel();
}
