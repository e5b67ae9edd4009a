package org.jallerex.utils.text.stringPool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.jallerex.utils.lang.Exceptions;

/**
 * Keeps byte strings off the heap, in a temporary file, so that many LightStrings take little
 * memory. Each entry is its length (4 bytes) followed by the data; its reference is its offset.
 * New entries wait in a buffer until flush, or until the buffer is full. The shared instance is
 * held weakly: it lives as long as a LightString (or LightString.lockPool) holds it.
 */
public class StringPool
{
	private static final int BUFFER_LIMIT = 65536;

	private static WeakReference<StringPool> instance;

	private RandomAccessFile file;
	private File tempFile;
	private long fileLength;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public static synchronized StringPool getInstance()
	{
		StringPool pool = instance == null ? null : instance.get();
		if (pool == null)
		{
			pool = new StringPool();
			instance = new WeakReference<StringPool>(pool);
		}
		return pool;
	}

	private StringPool()
	{
		try
		{
			File f = File.createTempFile("stringPool", ".tmp");
			f.deleteOnExit();
			tempFile = f;
			file = new RandomAccessFile(f, "rw");
		} catch (IOException e)
		{
			throw Exceptions.wrap(e);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (file != null)
			{
				file.close();
			}
			if (tempFile != null)
			{
				tempFile.delete();
			}
		} finally
		{
			super.finalize();
		}
	}

	public synchronized long addData(byte[] data)
	{
		long ref = fileLength + buffer.size();
		try
		{
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeInt(data.length);
			out.write(data);
		} catch (IOException e)
		{
			throw Exceptions.wrap(e);
		}
		if (buffer.size() > BUFFER_LIMIT)
		{
			flush();
		}
		return ref;
	}

	public synchronized byte[] getData(long ref)
	{
		if (ref >= fileLength)
		{
			ByteBuffer b = ByteBuffer.wrap(buffer.toByteArray());
			b.position((int) (ref - fileLength));
			byte[] data = new byte[b.getInt()];
			b.get(data);
			return data;
		}
		try
		{
			file.seek(ref);
			byte[] data = new byte[file.readInt()];
			file.readFully(data);
			return data;
		} catch (IOException e)
		{
			throw Exceptions.wrap(e);
		}
	}

	/**
	 * Writes the buffered entries to the file.
	 */
	public synchronized void flush()
	{
		try
		{
			file.seek(fileLength);
			file.write(buffer.toByteArray());
			fileLength += buffer.size();
			buffer.reset();
		} catch (IOException e)
		{
			throw Exceptions.wrap(e);
		}
	}
}
