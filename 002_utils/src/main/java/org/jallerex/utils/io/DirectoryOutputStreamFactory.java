/*
 * Writes files under a root directory that is made absolute and created on construction, creating
 * the parent directories of each file and registering its local path with the base class. The
 * variants that take a timestamp or a source file remember the wanted modification time per
 * stream. closeStream applies that time after closing, so such streams must be closed through it
 * for the time to take effect.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Hashtable;

import org.jallerex.utils.lang.PathUtils;

public class DirectoryOutputStreamFactory extends AbstractOutputStreamFactory {
	private String directory;
	/**
	 * Keyed by the stream object; each value is {Long modification time, String local path}.
	 */
	private Hashtable<OutputStream, Object[]> timestamps = new Hashtable<OutputStream, Object[]>();

	public DirectoryOutputStreamFactory(String directory) {
		this(new File(directory), false);
	}

	public DirectoryOutputStreamFactory(File directory) {
		this(directory, false);
	}

	public DirectoryOutputStreamFactory(File directory, boolean erase) {
		this.directory = directory.getAbsolutePath();
		// The directory is created before the optional erase, so the erase always finds it.
		directory.mkdirs();
		if (erase) {
			IOUtils.eraseDirectory(directory, false);
		}
	}

	public OutputStream createFile(String localPath) throws IOException {
		registerLocalPath(localPath);
		// For "a/b.txt" this creates root/a before opening the file.
		new File(PathUtils.getDir(directory + File.separator + localPath)).mkdirs();
		return new FileOutputStream(directory + File.separator + localPath);
	}

	/**
	 * Size and CRC are not used by a plain directory.
	 */
	public OutputStream createFile(String localPath, long size, long crc) throws IOException {
		return createFile(localPath);
	}

	public OutputStream createFile(String localPath, long timeStamp) throws IOException {
		OutputStream stream = createFile(localPath);
		// The long is boxed to Long here and unboxed by the cast on close.
		timestamps.put(stream, new Object[] {timeStamp, localPath});
		return stream;
	}

	public OutputStream createFile(String localPath, File path) throws IOException {
		OutputStream stream = createFile(localPath);
		timestamps.put(stream, new Object[] {path.lastModified(), localPath});
		return stream;
	}

	public void closeStream(OutputStream stream) throws IOException {
		// Closing first matters because the final flush would otherwise update the modification
		// time again after it was set.
		stream.close();
		Object[] value = timestamps.get(stream);
		if (value != null) {
			timestamps.remove(stream);
			new File(directory + File.separator + (String) value[1]).setLastModified((Long) value[0]);
		}
	}

	public void closeWriter(Writer writer) throws IOException {
		writer.close();
		Object[] value = timestamps.get(writer);
		if (value != null) {
			timestamps.remove(writer);
			new File(directory + File.separator + (String) value[1]).setLastModified((Long) value[0]);
		}
	}

	public void close() {
	}
}
