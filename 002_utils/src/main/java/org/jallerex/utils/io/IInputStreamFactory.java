package org.jallerex.utils.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A tree of files (a directory, a zip, the class path, ...) read by local paths with "/" as separator.
 */
public interface IInputStreamFactory {

	InputStream getInputStream(String localPath) throws IOException;

	boolean hasInputStream(String localPath);

	void closeStream(InputStream stream) throws IOException;

	void close() throws IOException;

	/**
	 * Local paths of the files below the given local path.
	 */
	String[] getFiles(String localPath);

	String[] getAllFiles();

	/**
	 * A file system path of the file, to be released by releaseFilePath.
	 */
	String getFilePath(String localPath) throws IOException;

	void releaseFilePath(String localPath);

	long getLastModified(String localPath);

	/**
	 * Output factory whose files replace those of this factory at finishModification.
	 */
	IOutputStreamFactory createModificationFactory() throws IOException;

	void finishModification() throws IOException;

	void cancelModification() throws IOException;

	void deleteFile(String localName);
}
