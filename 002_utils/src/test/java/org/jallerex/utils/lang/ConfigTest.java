/*
 * Checks how Config reads an XML file with variables and reports errors, and how resources are
 * loaded next to a class.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigTest {
	@Test
	public void readsConfigWithVariables(@TempDir Path dir) throws Exception {
		File file = dir.resolve("config.xml").toFile();
		// Two db properties with the same name yield two values.
		Files.writeString(file.toPath(), "<config><db>"
				+ "<property name=\"url\" value=\"$MAIN/data\"/>"
				+ "<property name=\"url\" value=\"$PATH|$NO_SUCH_VARIABLE_H1|$\"/>"
				+ "</db><property name=\"lib\" value=\"lib\"/></config>");
		Config config = new Config(file);
		String[] urls = config.getValues("config.db.url");
		// The expected values show that $MAIN is replaced by the config file's folder and $PATH by
		// the environment variable, while an unknown variable and a lone $ stay as they are.
		assertArrayEquals(new String[] { dir.toFile().getPath() + "/data", System.getenv("PATH") + "|$NO_SUCH_VARIABLE_H1|$" }, urls);
		// A relative value is resolved against the config file's folder.
		assertEquals(dir.toFile() + "/lib", config.absolutizePath(config.getValues("config.lib")[0]));
		// A missing key gives an empty array, not null.
		assertEquals(0, config.getValues("config.none").length);
		assertThrows(ConfigException.class, () -> new Config(new File(dir.toFile(), "missing.xml")));
		File bad = dir.resolve("bad.xml").toFile();
		// A truncated document is reported as ConfigException, just like a missing file.
		Files.writeString(bad.toPath(), "<config><property name=\"a\"");
		assertThrows(ConfigException.class, () -> new Config(bad));
	}

	@Test
	public void loadsResourcesNextToAClass() {
		// The resource holds 12 lines of 32 characters each once line breaks are removed.
		assertEquals(12 * 32, ResourceManager.loadTextFile("unicodeToAscii.txt", StringDecorator.class).replaceAll("\\R", "").length());
		Icon icon = new LazyIcon(ConfigTest.class, "blank.png");
		// blank.png, stored next to ConfigTest, is 3 by 2 pixels.
		assertEquals(3, icon.getIconWidth());
		assertEquals(2, icon.getIconHeight());
		// A missing image still yields an icon, with a width of 1.
		assertEquals(1, new LazyIcon(ConfigTest.class, "missing.png").getIconWidth());
		assertThrows(RuntimeException.class, () -> ResourceManager.getInputStream("missing.txt", ConfigTest.class));
		// Letters with diacritics are mapped to their plain ASCII letters.
		assertEquals("Stesticko", new StringDecorator().convertToAscii("\u0160t\u011bst\u00ed\u010dko"));
	}
}
