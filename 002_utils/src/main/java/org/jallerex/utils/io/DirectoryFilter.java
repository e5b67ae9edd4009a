/*
 * Filename filter that accepts only subdirectories whose name matches the inherited pattern;
 * SKIP_HIDDEN also rejects names starting with a dot.
 */
package org.jallerex.utils.io;

import java.io.File;

public class DirectoryFilter extends FileFilter {

	public static final DirectoryFilter SKIP_HIDDEN = new DirectoryFilter() {
		@Override public boolean accept(File dir, String name) {
			if (super.accept(dir, name) && !name.startsWith(".")) {
				return true;
			} else {
				return false;
			}
		}
	};

	public DirectoryFilter() {
	}

	public DirectoryFilter(String mask) {
		super(mask);
	}

	@Override public boolean accept(File dir, String name) {
		// The full path is rebuilt from the parent's absolute path because the filter only
		// receives the bare name.
		if (new File(dir.getAbsolutePath() + File.separator + name).isDirectory()) {
			if (pattern == null || pattern.matches(name)) {
				return true;
			}
		}
		return false;
	}
}
