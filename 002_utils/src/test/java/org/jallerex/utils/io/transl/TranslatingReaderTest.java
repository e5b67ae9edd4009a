package org.jallerex.utils.io.transl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.jallerex.utils.io.IOUtils;
import org.junit.jupiter.api.Test;

class TranslatingReaderTest {

	private static String translate(String text, String... replacements) throws IOException {
		return IOUtils.loadTextFile(new TranslatingReader(new StringReader(text), new Replacements(replacements)));
	}

	@Test
	void replacesTheKeysWhileReading() throws IOException {
		assertEquals("a dog sat on the rug", translate("a cat sat on the mat", "cat", "dog", "mat", "rug"));
		// a broken match falls back to a shorter key inside it
		assertEquals("aYc", translate("abac", "abab", "X", "ba", "Y"));
		assertEquals("aYd", translate("abd", "abc", "X", "b", "Y"));
		// also at the end of the text
		assertEquals("aY", translate("ab", "abc", "X", "b", "Y"));
		// the released characters are matched again, also one that was reached through a fail link
		assertEquals("aYceaYc", translate("abceabc", "abcd", "X", "b", "Y"));
		assertEquals("aXX", translate("acc", "c", "X", "accb", "Y", "ccc", "Z"));
	}
}
