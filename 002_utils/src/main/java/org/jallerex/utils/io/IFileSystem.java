package org.jallerex.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files by path name, on disk (DefaultFileSystem) or in Web Start's persistence storage.
 */
public interface IFileSystem {

	boolean fileExists(String path);

	long lastModified(String path);

	void mkdirs(String path);

	OutputStream createOutputStream(String path, long maxLength) throws IOException;

	OutputStream createOutputStream(String path, boolean append, long maxLength) throws IOException;

	InputStream createInputStream(String path) throws IOException;

	boolean setLastModified(String path, long time);

	boolean delete(String path);

	boolean renameTo(String source, String dest);

	String separator();

	boolean supportsDirectories();
}
