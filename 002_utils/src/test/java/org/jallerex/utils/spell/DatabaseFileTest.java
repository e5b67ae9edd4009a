/*
 * Covers the spell-check data. A word list is loaded where flags follow a slash and braces expand
 * into alternatives, then the statistics printout and the order of the saved XML are checked.
 * MorphologyOperation rules are derived and applied. Finally, PersistentEntry objects are stored
 * in a SpellChecker database, which is then reopened from the same file.
 */
package org.jallerex.utils.spell;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jallerex.utils.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseFileTest {
	@TempDir
	File dir;

	@Test
	void parsesWordListsWithBracesAndSavesXml() throws Exception {
		File list = new File(dir, "words.txt");
		// The bytes are written in ISO-8859-2, the charset the loader is given. "{pes,kočka}/C"
		// gives two words flagged C, and "d{a,o}m/AC" gives dam and dom flagged AC.
		Files.write(list.toPath(), "kůň/AB {pes,kočka}/C\nd{a,o}m/AC strom\n".getBytes("ISO-8859-2"));
		DatabaseFile d = DatabaseFile.loadFile(list.getPath(), "ISO-8859-2");
		assertEquals("AB", d.getEntry("kůň").getFlags());
		assertEquals("C", d.getEntry("kočka").getFlags());
		assertEquals("AC", d.getEntry("dom").getFlags());
		// A word with no slash has null flags, not an empty string.
		assertNull(d.getEntry("strom").getFlags());

		StringWriter stat = new StringWriter();
		d.printStatistics(new PrintWriter(stat));
		String s = stat.toString();
		// The six entries are kůň, pes, kočka, dam, dom and strom, and five of them are flagged. A
		// occurs in kůň, dam and dom, so its count is 3.
		assertTrue(s.startsWith("Total entries: 6\nFlagged/unflaged: 5/1\nFlags: 3: ABC\n"), s);
		assertTrue(s.contains("Flag: A: 3\n"), s);

		File xml = new File(dir, "words.xml");
		d.save(xml.getPath());
		String text = IOUtils.loadTextFile(xml);
		// In the saved XML, dam comes before kůň.
		assertTrue(text.indexOf("value=\"dam\" flags=\"AC\"") < text.indexOf("value=\"kůň\" flags=\"AB\""), text);
		assertTrue(text.contains("<entry value=\"strom\""), text);
	}

	@Test
	void skipsBlankTokensAndCountsDistinctWords() throws Exception {
		File list = new File(dir, "words.txt");
		// The double space and the empty line give blank tokens, and strom appears twice.
		Files.write(list.toPath(), "strom  pes/A\n\nstrom\n".getBytes(StandardCharsets.UTF_8));
		DatabaseFile d = DatabaseFile.loadFile(list.getPath(), "UTF-8");
		assertNull(d.getEntry(""));
		StringWriter stat = new StringWriter();
		d.printStatistics(new PrintWriter(stat));
		// Only two words are counted, because the repeated strom counts once and blank tokens are
		// dropped.
		assertTrue(stat.toString().startsWith("Total entries: 2\nFlagged/unflaged: 1/1\n"), stat.toString());
	}

	@Test
	void derivesAndAppliesMorphologyRules() {
		// bring and brought share "br", so only the suffix is replaced. sing and sang give a
		// whole-word replacement instead.
		assertEquals("replace @ suffix: ing/ought", MorphologyOperation.create("bring", "brought").toString());
		assertEquals("replace @ all: sang", MorphologyOperation.create("sing", "sang").toString());
		assertEquals("add @ prefix: un", MorphologyOperation.create("do", "undo").toString());
		// The rules sing→sang and sing→sings are applied to ring, giving rang and rings.
		assertArrayEquals(new String[] { "rang", "rings" },
				MorphologyOperation.patchSuffix("sing", new String[] { "sang", "sings" }, "ring"));
		// patch gives null when the word does not fit the suffix rule.
		assertNull(MorphologyOperation.createSuffix("sing", "sang").patch("walk"));
		// The prefix-adding rule throws for go instead of returning null.
		assertThrows(IllegalArgumentException.class, () -> MorphologyOperation.create("do", "undo").patch("go"));
	}

	@Test
	void keepsEntriesInTheDatabase() throws Exception {
		File file = new File(dir, "spell.db");
		SpellChecker checker = new SpellChecker(file);
		PersistentEntry e = new PersistentEntry("kůň", "AB", true);
		checker.getMap("words").put(e.getValuePersistent(), e);
		// A null value is stored under pes, and the size check below counts it.
		checker.getMap("words").put(new PersistentEntry("pes", null, false).getValuePersistent(), null);
		// shutDown closes the database before a new checker opens the same file.
		checker.shutDown();

		checker = new SpellChecker(file);
		PersistentEntry loaded = (PersistentEntry) checker.getMap("words").get(new org.jallerex.utils.db.DString("kůň"));
		// toString joins the value and flags with a slash. The user mark and the two-element flag
		// set are still there after reopening.
		assertEquals("kůň/AB", loaded.toString());
		assertTrue(loaded.isUser());
		assertEquals(2, loaded.flagSet().size());
		assertEquals(2, checker.getMap("words").size());
		checker.shutDown();
	}
}
