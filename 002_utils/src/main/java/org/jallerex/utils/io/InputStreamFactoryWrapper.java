package org.jallerex.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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
		// Only the inner files under the prefix are listed, with the prefix taken off, so each
		// name can be passed back to getInputStream.
		ArrayList<String> files = new ArrayList<String>();
		for(String file : inner.getAllFiles()) {
			if(file.startsWith(localPath + "/"))
				files.add(file.substring(localPath.length() + 1));
		}
		return files.toArray(new String[files.size()]);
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
	 * The inner factory is wrapped with the same prefix, so a file written through it is read back
	 * through this wrapper by the same local path.
	 */
	public IOutputStreamFactory createModificationFactory() throws IOException {
		return new OutputStreamFactoryWrapper(localPath, inner.createModificationFactory());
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
