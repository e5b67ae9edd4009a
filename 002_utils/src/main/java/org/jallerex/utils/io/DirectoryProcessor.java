/*
 * Walks a directory tree depth-first: at each level the subdirectories accepted by the directory
 * filter are processed before the files accepted by the file filter, and each accepted file goes
 * to processFile, which does nothing unless a subclass overrides it.
 */
package org.jallerex.utils.io;

import java.io.File;

public class DirectoryProcessor {
	private FileFilter fileFilter;
	private DirectoryFilter directoryFilter;

	public DirectoryProcessor(FileFilter fileFilter, DirectoryFilter directoryFilter) {
		this.fileFilter = fileFilter;
		this.directoryFilter = directoryFilter;
	}

	public DirectoryProcessor(FileFilter fileFilter) {
		this(fileFilter, new DirectoryFilter());
	}

	public DirectoryProcessor() {
		this(new FileFilter(), new DirectoryFilter());
	}

	public void run(File root) {
		// A root that is a plain file is not processed at all.
		if (root.isDirectory()) {
			processDir(root);
		}
	}

	protected void processDir(File file) {
		// A rejected directory's whole subtree is skipped; listFiles returns null on error, which
		// the check below skips.
		File[] dirs = file.listFiles(directoryFilter);
		if (dirs != null) {
			for (File f : dirs) {
				processDir(f);
			}
		}

		File[] files = file.listFiles(fileFilter);
		if (files != null) {
			for (File f : files) {
				processFile(f);
			}
		}
	}

	protected void processFile(File f) {
	}
}
