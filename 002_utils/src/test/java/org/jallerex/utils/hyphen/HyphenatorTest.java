/*
 * Tests hyphenation from a zip of patterns and exceptions written under a temporary home folder.
 * The test points the user.home property there and restores it afterwards. Each result lists break
 * positions, counted as letters before the break: "a1b" breaks Table after 2 and "1le." after 3.
 */
package org.jallerex.utils.hyphen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HyphenatorTest {

	@Test
	public void hyphenatesFromPatternsAndExceptions(@TempDir Path home) throws Exception {
		File dir = new File(home.toFile(), "jallerex/richDoc/hyphen");
		dir.mkdirs();
		// The test expects the locale xx_YY to fall back to this file for xx, just as plain xx
		// finds it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "xx.zip")))) {
			zip.putNextEntry(new ZipEntry("xx.xml"));
			zip.write(("<hyphenation><patterns><pattern value=\"a1b\"/><pattern value=\"1le.\"/></patterns>"
					+ "<exceptions><exception value=\"pro-ject\"/></exceptions></hyphenation>").getBytes(StandardCharsets.UTF_8));
		}
		String userHome = System.getProperty("user.home");
		// user.home is shared by the whole process, so it is restored in finally even when an
		// assertion fails.
		System.setProperty("user.home", home.toString());
		try {
			// the word-final pattern "1le." counts as well as "a1b"
			assertArrayEquals(new int[] { 2, 3 }, Hyphenator.hyphenate("Table", new Locale("xx", "YY")));
			// The exception pro-ject puts the only break after three letters, in place of any the
			// patterns would give.
			assertArrayEquals(new int[] { 3 }, Hyphenator.hyphenate("project", new Locale("xx")));
			// no break that leaves a single letter
			assertArrayEquals(new int[0], Hyphenator.hyphenate("abe", new Locale("xx")));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
