/*
 * Writes options through one OptionsCache, shuts it down, and then checks that a second cache on
 * the same file reads them back.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OptionsCacheTest {
	@Test
	public void savesOptionsToXmlAndReadsThemBack(@TempDir Path dir) {
		// The sub folder does not exist yet, so saving has to create it.
		String file = new File(dir.toFile(), "sub/.options.xml").getPath();
		OptionsCache cache = new OptionsCache(file, false);
		// A backslash and the XML special characters <, >, & and " must come back unchanged.
		OptionsCache.put(OptionsCacheTest.class, "lastFile", "C:\\a <b> & \"c\".jmgr");
		OptionsCache.put(OptionsCacheTest.class, "count", 7);
		OptionsCache.put(OptionsCacheTest.class, "gone", "x");
		// Putting null removes the key, so it reads as null after reloading.
		OptionsCache.put(OptionsCacheTest.class, "gone", (Object) null);
		JPanel panel = new JPanel();
		panel.setBounds(10, 20, 300, 200);
		OptionsCache.saveBounds(panel);
		// Shutting down is what writes the file.
		cache.shutDown();

		// The new cache loads the file into the static store that the get calls below read.
		new OptionsCache(file, false);
		assertEquals("C:\\a <b> & \"c\".jmgr", OptionsCache.get(OptionsCacheTest.class, "lastFile"));
		assertEquals(7, OptionsCache.getInt(OptionsCacheTest.class, "count", 0));
		assertNull(OptionsCache.get(OptionsCacheTest.class, "gone"));
		// A key that was never stored returns the given default.
		assertEquals(Thread.State.NEW, OptionsCache.getEnum(OptionsCacheTest.class, "state", Thread.State.class, Thread.State.NEW));
		// saveBounds stores the bounds under the JPanel class key "bounds", and parseBounds turns
		// that text back into a Rectangle.
		assertEquals(new Rectangle(10, 20, 300, 200), OptionsCache.parseBounds(OptionsCache.get(JPanel.class, "bounds")));
	}
}
