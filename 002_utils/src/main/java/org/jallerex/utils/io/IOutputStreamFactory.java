package org.jallerex.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Collection;

/**
 * A target (a directory, a zip, nothing) to write files to by local paths with "/" as separator.
 * Streams given out are ended by closeStream or closeWriter, never closed directly.
 */
public interface IOutputStreamFactory {

	OutputStream createFile(String localPath) throws IOException;

	OutputStream createFile(String localPath, long timeStamp) throws IOException;

	OutputStream createFile(String localPath, long size, long crc) throws IOException;

	/**
	 * A file to be filled with the contents of path, taking its size, CRC and time stamp.
	 */
	OutputStream createFile(String localPath, File path) throws IOException;

	void closeStream(OutputStream stream) throws IOException;

	void closeWriter(Writer writer) throws IOException;

	void close() throws IOException;

	boolean fileCreated(String localPath);

	Collection<String> filesCreated();
}
