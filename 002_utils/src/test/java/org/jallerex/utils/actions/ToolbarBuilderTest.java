/*
 * Tests two parts of the actions support: a Bundle finding IAction classes by the class names in a
 * jar and keeping the list in a cache file, and ToolbarBuilder turning toolbar XML into buttons
 * whose click runs the action on a given component. Hello is the one action both tests expect to
 * find.
 */
package org.jallerex.utils.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.jallerex.utils.bundle.Bundle;
import org.jallerex.utils.io.DirectoryInputStreamFactory;
import org.jallerex.utils.swing.MySwingUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ToolbarBuilderTest {
	public static class Hello implements IAction {
		/**
		 * Static so the test can read which component the last run received.
		 */
		static Component ranOn;
		public String getTitle() { return "Hello"; }
		public KeyStroke getAcc() { return KeyStroke.getKeyStroke("ctrl H"); }
		public Icon getIcon() { return MySwingUtils.EMPTY_ICON; }
		public String getTooltipText() { return "Says hello"; }
		public void run(Component component) { ranOn = component; }
	}

	@Test
	void bundleFindsTheActionClassesNamedInAJarAndCachesTheList(@TempDir Path dir) throws Exception {
		try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(dir.resolve("plugins.jar").toFile()))) {
			// Entries stay empty, since only their names count: one IAction class, one non-class
			// file, and String, which does not implement IAction; only Hello must be listed.
			for (String name : new String[] { Hello.class.getName().replace('.', '/') + ".class", "readme.txt",
					String.class.getName().replace('.', '/') + ".class" }) {
				jar.putNextEntry(new ZipEntry(name));
				jar.closeEntry();
			}
		}
		File cache = dir.resolve("cache/actions.xml").toFile();
		Bundle<IAction> bundle = new Bundle<IAction>(new DirectoryInputStreamFactory(dir.toFile()), IAction.class, cache);
		assertEquals(List.of(Hello.class), List.copyOf(bundle.getClasses()));
		assertTrue(cache.isFile());
		// With a null stream factory, this bundle's list must come from the cache file the first
		// bundle wrote.
		Bundle<IAction> cached = new Bundle<IAction>(null, IAction.class, cache);
		assertEquals(List.of(Hello.class), List.copyOf(cached.getClasses()));
		// getInstances must create an object of the cached class, not only name it.
		assertSame(Hello.class, cached.getInstances().iterator().next().getClass());
	}

	@Test
	void toolbarButtonsRunTheirActionsOnTheComponent() {
		JPanel editor = new JPanel();
		String xml = "<toolbar><button action=\"" + Hello.class.getName() + "\"/></toolbar>";
		JToolBar toolbar = new ToolbarBuilder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ActionsBundle.getBundle(), editor).buildToolbar();
		JButton button = (JButton) toolbar.getComponentAtIndex(0);
		// The button shows no title text; the tooltip comes from getTooltipText.
		assertEquals("", button.getText());
		assertEquals("Says hello", button.getToolTipText());
		// doClick fires the action at once, so ranOn is already set for the next assert.
		button.doClick();
		assertSame(editor, Hello.ranOn);
	}
}
