/*
 * Places every file created through an inner output factory under a fixed prefix, joining that
 * prefix straight onto each local path. Closing streams, writers and the factory itself passes
 * through unchanged. filesCreated exposes the inner factory's names as a read-only view.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import org.jallerex.utils.lang.StringUtils;

/**
 * Output stream factory wrapper.
 * 
 * All local paths are modified with added prefix.
 *
 */
public class OutputStreamFactoryWrapper implements IOutputStreamFactory {

	private String localPath;
	private IOutputStreamFactory inner;
	
	/**
	 * Constructor. Wraps the outputStreamFactory and modifies all local paths.
	 * @param localPath Local paths prefix.
	 * @param inner Wrapped outputStreamFactory.
	 */
	public OutputStreamFactoryWrapper(String localPath, IOutputStreamFactory inner) {
		// Normalised with a "/" tail so later joins need no separator, making "out" give
		// "out/a.txt".
		this.localPath = StringUtils.addTail(localPath, "/");
		this.inner = inner;
	}

	public OutputStream createFile(String localPath) throws IOException {
		return inner.createFile(this.localPath + localPath);
	}

	public OutputStream createFile(String localPath, long timeStamp) throws IOException {
		return inner.createFile(this.localPath + localPath, timeStamp);
	}

	public OutputStream createFile(String localPath, long size, long crc) throws IOException {
		return inner.createFile(this.localPath + localPath, size, crc);
	}

	public void closeStream(OutputStream stream) throws IOException {
		inner.closeStream(stream);
	}

	public void closeWriter(Writer writer) throws IOException {
		inner.closeWriter(writer);
	}

	public void close() throws IOException {
		inner.close();
	}

	public boolean fileCreated(String localPath) {
		// Callers pass the unprefixed path; the prefix is added here to match what createFile
		// registered.
		return inner.fileCreated(this.localPath + localPath);
	}

	public OutputStream createFile(String localPath, File path) throws IOException {
		return inner.createFile(this.localPath + localPath, path);
	}

	/**
	 * A live view read through on every call, so files created later appear; the names are the
	 * inner ones and still carry the prefix.
	 */
	public Collection<String> filesCreated() {
		final Collection<String> innerCreated = inner.filesCreated();
		return new AbstractCollection<String>() {

			@Override
			public Iterator<String> iterator() {
				final Iterator<String> it = innerCreated.iterator();
				return new Iterator<String>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public String next() {
						return it.next();
					}

					// Removal is refused, which keeps the inner collection unchanged through this
					// view.
					public void remove() {
						throw new UnsupportedOperationException();
					}};
			}

			@Override
			public int size() {
				return innerCreated.size();
			}};
	}

}
