/*
 * Serves resources through the class loader that loaded this class. Only opening, existence checks
 * and closing work; every listing, path, timestamp and modification method throws
 * UnsupportedOperationException, and close does nothing because no state is held.
 */
package org.jallerex.utils.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ClassLoaderInputStreamFactory implements IInputStreamFactory {
	/**
	 * Set on first use and shared by all instances.
	 */
	private static ClassLoader loader;

	public static ClassLoader getClassLoader() {
		if (loader == null) {
			loader = ClassLoaderInputStreamFactory.class.getClassLoader();
		}
		return loader;
	}

	public InputStream getInputStream(String localPath) throws IOException {
		InputStream stream = getClassLoader().getResourceAsStream(localPath);
		// A missing resource comes back as null and is turned into FileNotFoundException naming
		// the path, so callers handle it like a missing file.
		if (stream == null) {
			throw new FileNotFoundException(localPath);
		}
		return stream;
	}

	public boolean hasInputStream(String localPath) {
		// Looks up the resource's location without opening a stream.
		if (getClassLoader().getResource(localPath) != null) {
			return true;
		}
		return false;
	}

	public void closeStream(InputStream stream) throws IOException {
		stream.close();
	}

	public void close() {
	}

	public String[] getFiles(String localPath) {
		throw new UnsupportedOperationException();
	}

	public String[] getAllFiles() {
		throw new UnsupportedOperationException();
	}

	public String getFilePath(String localPath) {
		throw new UnsupportedOperationException();
	}

	public void releaseFilePath(String localPath) {
		throw new UnsupportedOperationException();
	}

	public long getLastModified(String localPath) {
		throw new UnsupportedOperationException();
	}

	public IOutputStreamFactory createModificationFactory() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void deleteFile(String localName) {
		throw new UnsupportedOperationException();
	}

	public void finishModification() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void cancelModification() throws IOException {
		throw new UnsupportedOperationException();
	}
}
