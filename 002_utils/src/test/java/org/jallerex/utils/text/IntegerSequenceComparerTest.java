/*
 * Tests the text package's comparators and helpers: sorting names with numbers in them, sorting
 * lines by field, Levenshtein distance, and case detection and transforms.
 */
package org.jallerex.utils.text;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.jallerex.utils.io.IOUtils;
import org.junit.jupiter.api.Test;

public class IntegerSequenceComparerTest {
	@Test
	public void sortsNumbersInNamesByValue() {
		List<String> names = Arrays.asList("file10", "a", "file9", "aa", "file2");
		names.sort(new IntegerSequenceComparer());
		// Digit runs compare by their value, so file9 comes before file10, and a name that is a
		// prefix of another sorts first.
		assertEquals(Arrays.asList("a", "aa", "file2", "file9", "file10"), names);
		assertTrue(new IntegerSequenceComparer().compare("aa", "a") > 0);
	}

	@Test
	public void namesDifferingInCaseAreEqualOnlyWhereTheFileSystemIgnoresCase() {
		// Case matters only where IOUtils reports a case-sensitive file system, so the expected
		// result depends on the machine.
		assertEquals(!IOUtils.caseSensitiveFs(), new IntegerSequenceComparer().compare("File1", "file1") == 0);
	}

	@Test
	public void sortsLinesByField() {
		List<String> lines = Arrays.asList("x 2 b", "y 1 c", "z 2 a");
		// Fields are counted from zero and split at spaces. Lines that tie on field 1 are ordered
		// by field 2, so z 2 a comes before x 2 b.
		lines.sort(new FieldComparer(1, 2));
		assertEquals(Arrays.asList("y 1 c", "z 2 a", "x 2 b"), lines);
	}

	@Test
	public void countsEdits() {
		// kitten becomes sitting with two substitutions and one insertion, and an empty source
		// needs one insertion per character.
		assertEquals(3, new LevenshteinDistance().getDistance("kitten", "sitting"));
		assertEquals(4, new LevenshteinDistance().getDistance("", "abcd"));
	}

	@Test
	public void detectsAndTransformsCase() {
		assertEquals(CaseType.lowercase, CaseType.getCaseType("abc1"));
		assertEquals(CaseType.uppercase, CaseType.getCaseType("ABC"));
		assertEquals(CaseType.sentenceCase, CaseType.getCaseType("Abc"));
		// Digits do not change the case type, while a lower-case start followed by a capital gives
		// unknown.
		assertEquals(CaseType.unknown, CaseType.getCaseType("aBc"));
		assertEquals("Hello world", new CaseTransformer(CaseType.sentenceCase).transform("hELLO World"));
		assertEquals("Hello World", new CaseTransformer(CaseType.titleCase).transform("hELLO wORLD"));
		assertEquals("pre-x", new PrefixAdder("pre-").transform("x"));
	}
}
