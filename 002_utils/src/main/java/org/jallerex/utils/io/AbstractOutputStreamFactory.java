/*
 * Base for output factories that records, in insertion order and without duplicates, every local
 * path its subclasses register. The static createFactory methods pick a zip-backed factory when
 * the name ends in ".zip" and a directory-backed one otherwise.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

abstract public class AbstractOutputStreamFactory implements IOutputStreamFactory {
	private Set<String> createdFiles = new LinkedHashSet<String>();

	public boolean fileCreated(String localPath) {
		return createdFiles.contains(localPath);
	}

	protected void registerLocalPath(String localPath) {
		createdFiles.add(localPath);
	}

	public Set<String> createdFiles() {
		return Collections.unmodifiableSet(createdFiles);
	}

	/**
	 * Returns the live set itself, unlike createdFiles, so changes made through it show up in
	 * fileCreated.
	 */
	@Override public Collection<String> filesCreated() {
		return createdFiles;
	}

	public static IOutputStreamFactory createFactory(String path) throws IOException {
		// The suffix check is case-sensitive: "out.ZIP" gives a directory factory.
		if (path.endsWith(".zip")) {
			return new ZipOutputStreamFactory(path);
		} else {
			return new DirectoryOutputStreamFactory(path);
		}
	}

	public static IOutputStreamFactory createFactory(File file) throws IOException {
		if (file.getName().endsWith(".zip")) {
			return new ZipOutputStreamFactory(file);
		} else {
			return new DirectoryOutputStreamFactory(file);
		}
	}

	/**
	 * The erase flag only reaches the directory factory; the zip branch does not pass it on.
	 */
	public static IOutputStreamFactory createFactory(File file, boolean erase) throws IOException {
		if (file.getName().endsWith(".zip")) {
			return new ZipOutputStreamFactory(file);
		} else {
			return new DirectoryOutputStreamFactory(file, erase);
		}
	}
}
