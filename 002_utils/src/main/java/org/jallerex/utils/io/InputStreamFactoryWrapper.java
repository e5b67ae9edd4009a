package org.jallerex.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for IInputStreamFactory adds prefix to local path.
 *
 */
public class InputStreamFactoryWrapper implements IInputStreamFactory {
	
	private IInputStreamFactory inner;
	private String localPath;
	
	/**
	 * Constructor.
	 * Wraps given stream factory linking it to local path prefix.
	 * @param inner Wrapped stream factory.
	 * @param localPath Local path prefix.
	 */
	public InputStreamFactoryWrapper(IInputStreamFactory inner, String localPath) {
		this.inner = inner;
		this.localPath = localPath;
	}

	public InputStream getInputStream(String localPath) throws IOException {
		// The prefix and the path are always joined with "/", so prefix "data" and path "a.txt"
		// give "data/a.txt".
		return inner.getInputStream(this.localPath + "/" + localPath);
	}

	public boolean hasInputStream(String localPath) {
		return inner.hasInputStream(this.localPath + "/" + localPath);
	}

	public void closeStream(InputStream stream) throws IOException {
		inner.closeStream(stream);
	}

	public void close() throws IOException {
		inner.close();
	}

	public String[] getFiles(String localPath) {
		return inner.getFiles(this.localPath + "/" + localPath);
	}

	public String[] getAllFiles() {
		// The inner array is cloned and the copy is prefixed, so the inner factory's array is left
		// unchanged.
		String[] files = inner.getAllFiles().clone();
		for(int i = 0; i < files.length; i++) {
			files[i] = localPath + "/" + files[i];
		}
		return files;
	}

	public String getFilePath(String localPath) throws IOException {
		return inner.getFilePath(this.localPath + "/" + localPath);
	}

	public void releaseFilePath(String localPath) {
		inner.releaseFilePath(this.localPath + "/" + localPath);
	}

	public long getLastModified(String localPath) {
		return inner.getLastModified(this.localPath + "/" + localPath);
	}

	@Override
	public String toString() {
		return "[" + inner.toString() + "]/" + localPath;
	}

	/**
	 * The inner factory is returned as is, so paths used through it get no prefix.
	 */
	public IOutputStreamFactory createModificationFactory() throws IOException {
		return inner.createModificationFactory();
	}

	public void finishModification() throws IOException {
		inner.finishModification();
	}

	public void cancelModification() throws IOException {
		inner.cancelModification();
	}

	public void deleteFile(String localName) {
		inner.deleteFile(this.localPath + "/" + localName);
	}

	/**
	 * Creates input stream factory from file - either ZIP archive or directory.
	 * @param file File with ZIP archive or directory path.
	 * @return Input stream factory for requested ZIP archive or directory.
	 */
	public static IInputStreamFactory createInputStreamFactory(File file) throws IOException {
		// A ZIP archive is checked for first; anything else is treated as a directory.
		if(IOUtils.isZipFile(file)) {
			return new ZipInputStreamFactory(file.getAbsolutePath());
		}
		return new DirectoryInputStreamFactory(file.getAbsolutePath());
	}
}
