/*
 * Saves stop words for two locales and reads them back through a second instance.
 */
package org.jallerex.utils.lemmatizer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserStopListTest {
	@TempDir
	File dir;

	@Test
	void savesAndLoadsStopWordsPerLocale() throws Exception {
		// The sub folder does not exist yet, so saving has to create it.
		File file = new File(dir, "sub/userStop.xml");
		UserStopList list = UserStopList.getInstance(file);
		assertFalse(list.isStopWord("a", Locale.ENGLISH));
		Locale cs = new Locale("cs", "CZ");
		for (String w : new String[] { "the", "a", "of" })
			list.addStopWord(w, Locale.ENGLISH);
		list.addStopWord("že", cs);
		list.save();

		// Another File for the same path is not in the cache, so this reads the file.
		UserStopList loaded = UserStopList.getInstance(new File(dir, "sub/../sub/userStop.xml"));
		assertTrue(loaded.isStopWord("of", Locale.ENGLISH));
		assertFalse(loaded.isStopWord("off", Locale.ENGLISH));
		assertTrue(loaded.isStopWord("že", cs));
		// Stop words are kept per locale: "of" was added only for English.
		assertFalse(loaded.isStopWord("of", cs));
		// The default file lies inside the lemmatizer's folder.
		assertTrue(UserStopList.FILE.getPath().startsWith(Lemmatizer.DIR));
	}
}
