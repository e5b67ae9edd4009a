/*
 * Tests walking a folder tree through a file filter, *.txt without old*, and a folder filter that
 * skips hidden folders. processFile collects each match as a path relative to the temp folder.
 */
package org.jallerex.utils.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jallerex.utils.lang.PathUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryProcessorTest {
	@TempDir
	File tmp;

	@Test
	void walksTheTreeThroughTheFilters() throws IOException {
		for (String name : new String[] { "a.txt", "b.log", "sub/c.txt", "sub/deep/d.txt", ".git/e.txt", "sub/old.txt" }) {
			File file = new File(tmp, name);
			IOUtils.mkdirs(file);
			IOUtils.saveBinaryFile(file, new byte[0]);
		}
		final List<String> found = new ArrayList<String>();
		new DirectoryProcessor(new FileFilter("*.txt").addExclude("old*"), DirectoryFilter.SKIP_HIDDEN) {
			@Override
			protected void processFile(File f) {
				found.add(PathUtils.getRelativePath(tmp.getAbsolutePath(), f.getAbsolutePath()));
			}
		}.run(tmp);
		// Sorted so the assertion does not depend on the order of the walk.
		Collections.sort(found);
		// b.log fails the pattern, old.txt fails the exclusion, and .git/e.txt sits in a hidden
		// folder.
		assertEquals("[a.txt, sub/c.txt, sub/deep/d.txt]", found.toString());
	}
}
