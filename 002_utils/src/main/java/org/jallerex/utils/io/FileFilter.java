/*
 * Filename filter accepting regular files whose bare name matches a PatternSet of includes and
 * excludes. The adders return this for chaining, and DirectoryFilter reuses the same pattern for
 * directories.
 */
package org.jallerex.utils.io;

import java.io.File;
import java.io.FilenameFilter;

import org.jallerex.utils.lang.PatternSet;

public class FileFilter implements FilenameFilter {
	protected PatternSet pattern = new PatternSet();

	public FileFilter() {
	}

	public FileFilter(String mask) {
		pattern.addInclude(mask);
	}

	public PatternSet getPattern() {
		return pattern;
	}

	public FileFilter addInclude(String... patterns) {
		pattern.addInclude(patterns);
		return this;
	}

	public FileFilter addExclude(String... patterns) {
		pattern.addExclude(patterns);
		return this;
	}

	public boolean accept(File dir, String name) {
		// The name is matched alone, while the file test uses the full path built from the parent
		// directory.
		if (new File(dir.getAbsolutePath() + File.separator + name).isFile()) {
			if (pattern == null || pattern.matches(name)) {
				return true;
			}
		}
		return false;
	}
}
