/*
 * Finds hyphenation points in a word using a pattern trie and an exception trie, both filled from
 * XML inside a per-locale zip through DocumentHandler and addItem. getHyphenator caches one
 * instance per locale behind a soft reference. When a locale has no zip, getHyphenator falls back
 * to the parent locale. Break points are returned as the number of letters before each break.
 */
package org.jallerex.utils.hyphen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Hyphenator {
	// the only fields exposed to DocumentHandler&children
	PatternTrie patternTrie;
	ExceptionTrie exceptionTrie;
	private Locale locale;

	public Hyphenator(Locale locale) {
		this.patternTrie = new PatternTrie();
		this.exceptionTrie = new ExceptionTrie();
		this.locale = locale;
	}

	public static int[] hyphenate(String string, Locale locale) {
		Hyphenator h = getHyphenator(locale);
		if (h != null) {
			return h.hyphenate(string);
		} else {
			return new int[0];
		}
	}

	public int[] hyphenate(String string) {
		// An exception gives its own break points: the number of letters before each hyphen.
		ExceptionTrie exception = exceptionTrie;
		for (int i = 0; exception != null && i < string.length(); i++)
			exception = exception.getFollowUp(Character.toLowerCase(string.charAt(i)));
		if (exception != null && exception.getPattern() != null) {
			String[] parts = exception.getPattern().split("-");
			// Example: the stored exception "hy-phen" splits into "hy" and "phen", which gives one
			// break after 2 letters.
			int[] breaks = new int[parts.length - 1];
			for (int i = 0, letters = 0; i < breaks.length; i++)
				breaks[i] = letters += parts[i].length();
			return breaks;
		}
		// The dots let patterns anchored at a word's start or end match. positions has one slot
		// per letter, and slot j keeps the highest level applied for a break after j letters.
		string = '.' + string.toLowerCase() + '.';
		int[] positions = new int[string.length() - 2];
		for (int i = 0; i < string.length(); i++) {
			scanPosition(positions, string, i);
		}
		ArrayList<Integer> breakableList = new ArrayList<Integer>();
		for (int i = 1; i < string.length() - 1; i++) {
			// Only odd levels allow a break, and only with at least two letters on each side: a
			// six-letter word can break only after 2, 3 or 4 letters.
			if (i > 1 && i < string.length() - 3 && positions[i] % 2 == 1) {
				breakableList.add(i);
			}
		}
		return ArrayUtils.toIntArray(breakableList);
	}

	private void scanPosition(int[] result, String string, int index) {
		PatternTrie pos = patternTrie;
		// The node after the last letter is checked too, for patterns that end the word.
		for (int i = index; pos != null; i++) {
			// Any node passed, including the start node, may hold a pattern, so a pattern that is
			// a prefix of a longer one is applied as well.
			if (pos.getPattern() != null)
				applyPattern(result, pos.getPattern(), index);
			pos = i < string.length() ? pos.getFollowUp(string.charAt(i)) : null;
		}
	}

	/**
	 * Each letter advances index, and each digit raises the slot just before it. For "a1b" matched
	 * at dotted index s, level 1 lands in slot s. Digits beyond the array are dropped.
	 */
	private void applyPattern(int[] result, String pattern, int index) {
		// assume no two letters occupy the same position
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (Character.isDigit(ch)) {
				if (index - 1 < result.length)
					result[index - 1] = Math.max(result[index - 1], ch - '0');
			} else {
				// increase current position
				index++;
			}
		}
	}

	// -------- Singleton factory method --------

	private static HashMap<Locale, SoftReference<Hyphenator>> cache = new HashMap<Locale, SoftReference<Hyphenator>>();
	/**
	 * getUserHome sets this when reading user.home is denied; from then on getHyphenator returns
	 * null for every locale.
	 */
	private static boolean accessRestriction;

	private static String getUserHome() {
		try {
			return System.getProperty("user.home");
		} catch (AccessControlException e) {
			accessRestriction = true;
			return "";
		}
	}

	private static final String HYPHEN_DIR = getUserHome() + "/jallerex/richDoc/hyphen";

	/**
	 * Synchronized, and reentrant for the parent-locale fallback in getHyphenatorImpl. A
	 * hyphenator dropped by the garbage collector is reloaded on the next call. Any load failure
	 * is rethrown unchecked.
	 */
	public static synchronized Hyphenator getHyphenator(Locale locale) {
		if (accessRestriction || locale == null)
			return null;
		Hyphenator h = null;
		SoftReference<Hyphenator> ref = cache.get(locale);
		if (ref != null) {
			h = ref.get();
		}
		if (h == null) {
			try {
				h = getHyphenatorImpl(locale);
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
			// A null result is cached too, but ref.get() then yields null, so loading is retried
			// on every call.
			cache.put(locale, new SoftReference<Hyphenator>(h));
		}

		return h;
	}

	private static Hyphenator getHyphenatorImpl(Locale locale)
			throws IOException, ParserConfigurationException, SAXException {
		// A missing zip yields the parent locale's hyphenator, and getHyphenator then caches it
		// under this locale as well.
		String zipName = HYPHEN_DIR + "/" + locale.toString() + ".zip";
		if (!new File(zipName).isFile()) {
			
			Hyphenator parentHyphenator=null;
			parentHyphenator=
				getHyphenator(StringUtils.getParentLocale(locale));
			
			return parentHyphenator;
		}
		ZipInputStream zis = null;
		Hyphenator h = new Hyphenator(locale);
		try {
			zis = new ZipInputStream(new FileInputStream(zipName));
			// Only the first zip entry is parsed; getNextEntry positions the stream at that
			// entry's data.
			zis.getNextEntry();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// keep the parser from resolving external entities and DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(zis), new RecursiveDescentSaxHandler(new DocumentHandler(h)));
		} finally {
			if (zis != null)
				zis.close();
		}
		return h;
	}

	//used by ItemHandler only
	final void addItem(HyphenTrie trie, String value) {
		trie.addValue(value, 0);
	}
}
