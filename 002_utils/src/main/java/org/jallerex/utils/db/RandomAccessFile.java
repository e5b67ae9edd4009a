/*
 * Wraps java.io.RandomAccessFile behind IRandomAccessFileBase and passes each call straight to the
 * inner instance, so position, length and errors follow that class.
 */
package org.jallerex.utils.db;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;

public class RandomAccessFile implements IRandomAccessFileBase {
	private java.io.RandomAccessFile inner;
	/**
	 * Same as the File constructor; mode is passed on unchanged, e.g. "r" or "rw".
	 */
	@Deprecated
	public RandomAccessFile(String fileName, String mode) throws FileNotFoundException {
		this(new File(fileName), mode);
	}
	
	public RandomAccessFile(File file, String mode) throws FileNotFoundException{
		inner = new java.io.RandomAccessFile(file, mode);
	}
	
	public void seek(long pos) throws IOException {
		inner.seek(pos);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		inner.write(b, off, len);
	}

	public long length() throws IOException {
		return inner.length();
	}

	public void close() throws IOException {
		inner.close();		
	}

	public void setLength(long newLength) throws IOException {
		inner.setLength(newLength);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return inner.read(b, off, len);
	}

	public void sync() throws SyncFailedException, IOException {
		// Asks the operating system, through the file descriptor, to force written bytes to the
		// storage device.
		inner.getFD().sync();
	}

	public long getFilePointer() throws IOException {
		return inner.getFilePointer();
	}

	/**
	 * The channel shares its position with the inner file, so moving one moves the other.
	 */
	@Override
	public FileChannel getChannel() {
		return this.inner.getChannel();
	}
}
