/*
 * Tests a dialog for editing translations against property files in a temporary folder. A copy of
 * Inflection.class is loaded through a class loader rooted at that folder, so the engine's host
 * class has its code base there, next to app/texts. The dialog is built and driven on the Swing
 * event thread. A Swing timer answers the input boxes that addKey opens, and at the end the saved
 * files are read back.
 */
package org.jallerex.utils.i18n;

import static org.jallerex.utils.swing.GuiTestUtils.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class InterDialogTest {

	/**
	 * Searches the component tree depth first and returns the first JTable found, or null.
	 */
	private static JTable findTable(Container c) {
		for (Component child : c.getComponents()) {
			JTable table = child instanceof JTable ? (JTable) child : child instanceof Container ? findTable((Container) child) : null;
			if (table != null)
				return table;
		}
		return null;
	}

	private static Properties load(File file) throws Exception {
		Properties props = new Properties();
		try (FileReader reader = new FileReader(file)) {
			props.load(reader);
		}
		return props;
	}

	@Test
	public void editsTranslationsBesideEnglish(@TempDir Path base) throws Exception {
		// a host class whose code base is the temporary folder, as in an unbundled application
		File classFile = new File(base.toFile(), "org/jallerex/utils/i18n/Inflection.class");
		classFile.getParentFile().mkdirs();
		try (InputStream in = Inflection.class.getResourceAsStream("Inflection.class")) {
			Files.copy(in, classFile.toPath());
		}
		// With a null parent the loader doesn't look on the test's class path, so the class comes
		// from the copy and its code base is the temporary folder.
		final Class<?> host = new URLClassLoader(new java.net.URL[] { base.toUri().toURL() }, null).loadClass(Inflection.class.getName());
		File dir = new File(base.toFile(), "app/texts");
		dir.mkdirs();
		Files.writeString(new File(dir, "i18n_en.properties").toPath(), "hello=Hello\nbye=Bye\n");
		// The Czech file has only hello. The dotted key holds the English text hello was
		// translated from, and the test expects that to mark hello as up to date.
		Files.writeString(new File(dir, "i18n_cs.properties").toPath(), "hello=Ahoj\n.hello=Hello\n");
		I18NEngine engine = new I18NEngine() {
			public Class getHostClass() {
				return host;
			}

			public Locale[] getLocales() {
				return new Locale[] { new Locale("cs"), Locale.ENGLISH };
			}
		};

		InterDialog[] dialog = new InterDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new InterDialog(null, engine));
		JTable table = findTable(dialog[0].getContentPane());
		// Two rows, bye then hello, taken from the English file's keys.
		assertEquals(2, table.getRowCount());
		PropertyEntry hello = (PropertyEntry) table.getValueAt(1, 0);
		assertEquals("Ahoj", hello.getCurrentLocalized());
		assertTrue(hello.isUpToDate());
		// bye has no Czech text yet.
		assertNull(((PropertyEntry) table.getValueAt(0, 0)).getCurrentLocalized());
		// Add Key: the two input boxes are answered, and the English file reads back what was typed
		List<String> typed = new ArrayList<String>(List.of("greeting", "Caf\u00e9 \u00a9 \u20ac"));
		// Every 100 ms the timer looks for a showing option pane still waiting for input and
		// answers it with the next typed string. It can run on the event thread while addKey's
		// modal boxes wait there.
		Timer answer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class) : null;
				if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					pane.setInputValue(typed.remove(0));
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		answer.start();
		// invokeAndWait returns only after addKey's boxes have both been answered.
		SwingUtilities.invokeAndWait(dialog[0]::addKey);
		answer.stop();
		// greeting falls between bye and hello, at row 1, and its English text keeps the
		// characters typed.
		assertEquals("Caf\u00e9 \u00a9 \u20ac", ((PropertyEntry) table.getValueAt(1, 0)).getCurrentMaster());
		// Column 2 sets bye's Czech text, which the final assertions expect in the saved Czech
		// file.
		SwingUtilities.invokeAndWait(() -> table.setValueAt("Nashle", 0, 2));
		// with English chosen, a key added stays in the English file
		typed.addAll(List.of("zkey", "Z"));
		answer.start();
		SwingUtilities.invokeAndWait(() -> {
			// Index 1 selects English, the second of getLocales.
			find(dialog[0].getContentPane(), JList.class).setSelectedIndex(1);
			dialog[0].addKey();
			dialog[0].dispose();
		});
		answer.stop();

		// the window's closing events come after dispose and save once more
		SwingUtilities.invokeAndWait(() -> {
		});
		Properties saved = load(new File(dir, "i18n_cs.properties"));
		assertEquals("Nashle", saved.getProperty("bye"));
		// Saving the Czech file also stores bye's English source text under the dotted key.
		assertEquals("Bye", saved.getProperty(".bye"));
		assertEquals("Ahoj", saved.getProperty("hello"));
		// zkey is added with English selected, so it is saved in the English file.
		assertEquals("Z", load(new File(dir, "i18n_en.properties")).getProperty("zkey"));
	}
}
