/*
 * Checks that a dot in a folder name is not treated as a file extension.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

public class PathUtilsTest {
	@Test
	public void keepsDotsOfDirectoriesOutOfExtensions() {
		// The file has no extension, so .bak is appended and the folder's dots are left alone.
		assertEquals(new File("no.such.dir/file.bak"), PathUtils.getBackupName(new File("no.such.dir/file")));
		assertEquals(new File("d.x/file.txt"), PathUtils.changeExtension(new File("d.x/file"), "txt"));
		assertEquals("d.x/file", PathUtils.removeExtension("d.x/file"));
		// The predicate reports whether a name is taken. Only d.x/file is taken, so the first
		// suffix, _2, is used.
		assertEquals("d.x/file_2", PathUtils.findFreeName("d.x/file", name -> name.equals("d.x/file")));
	}
}
