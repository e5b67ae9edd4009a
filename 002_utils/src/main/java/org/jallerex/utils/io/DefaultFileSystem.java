/*
 * Maps IFileSystem operations directly onto java.io.File and file streams, using paths exactly as
 * given. A single shared INSTANCE is exposed. The maxLength arguments are accepted but not
 * applied.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultFileSystem implements IFileSystem {
	public final static DefaultFileSystem INSTANCE = new DefaultFileSystem();

	public static DefaultFileSystem getInstance() {
		return INSTANCE;
	}

	public boolean fileExists(String path) {
		// Directories count as missing; only regular files return true.
		return new File(path).isFile();
	}

	public long lastModified(String path) {
		// A missing file reports 0, as File.lastModified does.
		return new File(path).lastModified();
	}

	public void mkdirs(String path) {
		// Whether the directories were created is not reported.
		new File(path).mkdirs();
	}

	public OutputStream createOutputStream(String path, long maxLength) throws IOException {
		// Without append, an existing file is truncated.
		return new FileOutputStream(path);
	}

	public OutputStream createOutputStream(String path, boolean append, long maxLength) throws IOException {
		return new FileOutputStream(path, append);
	}

	public InputStream createInputStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	public boolean setLastModified(String path, long time) {
		return new File(path).setLastModified(time);
	}

	public boolean delete(String path) {
		return new File(path).delete();
	}

	public boolean renameTo(String source, String dest) {
		return new File(source).renameTo(new File(dest));
	}

	public String separator() {
		// Platform separator, such as "/" on Unix.
		return File.separator;
	}

	public boolean supportsDirectories() {
		return true;
	}
}
