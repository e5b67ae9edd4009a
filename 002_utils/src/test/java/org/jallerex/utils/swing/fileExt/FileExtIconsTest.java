/*
 * Checks FileExtIcons: zip is a known extension and doc is not, yet getIcon still gives an icon
 * for doc. The icon for a txt file is 16 pixels wide, and both folder icons exist.
 */
package org.jallerex.utils.swing.fileExt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class FileExtIconsTest {

	@Test
	void knownExtensionsHaveTheirIconsAndOthersTheFileIcon() {
		assertTrue(FileExtIcons.isKnownExtension("zip"));
		assertFalse(FileExtIcons.isKnownExtension("doc"));
		assertEquals(16, FileExtIcons.getIcon(new File("notes.txt")).getIconWidth());
		assertNotNull(FileExtIcons.getIcon("doc"));
		assertNotNull(FileExtIcons.getFolderIcon());
		assertNotNull(FileExtIcons.getFolderUpIcon());
	}
}
