/*
 * Serves files from one directory, together with a list of names that is fixed up front. Each
 * local path is turned into a file by joining it to the directory with "/". The fixed list is what
 * getFiles reports. A full listing, cancelling a modification and deleting a file all throw, and
 * creating a modification factory is unsupported too.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream factory from directory with specified list of files.
 *
 */
public class ListInputStreamFactory implements IInputStreamFactory {
	
	private String[] files;
	private File dir;

	public ListInputStreamFactory(File dir, String... files) {
		this.dir = dir;
		this.files = files;
	}

	/**
	 * The directory is the parent of the absolute file, so a bare name such as "a.txt" still has
	 * one, and the list holds only that name.
	 */
	public ListInputStreamFactory(File file) {
		this.dir = file.getAbsoluteFile().getParentFile();
		this.files = new String[] { file.getName() };
	}

	public InputStream getInputStream(String localPath) throws IOException {
		return new FileInputStream(dir + "/" + localPath);
	}

	public boolean hasInputStream(String localPath) {
		return new File(dir + "/" + localPath).isFile();
	}

	public void closeStream(InputStream stream) throws IOException {
		stream.close();
	}

	public void close() {
		// Do nothing.
	}

	/**
	 * Ignores localPath and always returns the array given to the constructor.
	 */
	public String[] getFiles(String localPath) {
		return files;
	}

	public String[] getAllFiles() {
		throw new UnsupportedOperationException();
	}

	public String getFilePath(String localPath) {
		return dir + "/" + localPath;
	}

	public void releaseFilePath(String localPath) {
		// Do nothing.
	}

	public long getLastModified(String localPath) {
		// Gives 0 when the file does not exist, as File.lastModified does.
		return new File(dir + "/" + localPath).lastModified();
	}

	@Override
	public String toString() {
		return "[dir] " + dir;
	}

	public IOutputStreamFactory createModificationFactory() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void finishModification() throws IOException {
		// Do nothing.
	}

	public void cancelModification() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void deleteFile(String localName) {
		throw new UnsupportedOperationException();
	}
}
