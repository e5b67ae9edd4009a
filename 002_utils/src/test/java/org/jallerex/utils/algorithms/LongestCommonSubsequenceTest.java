/*
 * Tests LongestCommonSubsequence over characters: the helper runs it on two wrapped strings,
 * optionally removes orphans, and joins the result into a string for comparison.
 */
package org.jallerex.utils.algorithms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

public class LongestCommonSubsequenceTest {
	private static String lcs(String a, String b, boolean removeOrphans) {
		LongestCommonSubsequence<Character> lcs = new LongestCommonSubsequence<Character>();
		lcs.run(new StringWrapper(a), new StringWrapper(b));
		if (removeOrphans)
			lcs.removeOrphans();
		StringBuilder s = new StringBuilder();
		for (char c : lcs.getSequence())
			s.append(c);
		return s.toString();
	}

	@Test
	public void findsTheLongestCommonSubsequence() {
		assertEquals("XY", lcs("XZYW", "QXY", false));
		// The result keeps the order of both inputs, so YX is found though X comes before Y
		// nowhere else.
		assertEquals("YX", lcs("QYX", "YZXW", false));
		assertEquals("123456", lcs("12345x6", "123456", false));
		assertEquals("xxxx", lcs("1x2x3x4x5", "axbxcxdxe", false));
		assertEquals("", lcs("aaa", "", false));
	}

	@Test
	public void removesMatchesWithGapsOnBothSides() {
		// X and Y stand alone in both strings after the common head HHH.
		assertEquals("HHH", lcs("HHHpXqqYq", "HHHrXssYs", true));
		LongestCommonSubsequence<Character> lcs = new LongestCommonSubsequence<Character>();
		lcs.run(new StringWrapper("abXc"), new StringWrapper("aXbc"));
		// "abc" and "aXc" are both common and three long; these indices pin the answer to a, X, c
		// at 0, 2, 3 in "abXc" and 0, 1, 3 in "aXbc".
		assertArrayEquals(new int[] { 0, 2, 3 }, lcs.getFirstSequenceIndices());
		assertArrayEquals(new int[] { 0, 1, 3 }, lcs.getSecondSequenceIndices());
	}

	@Test
	public void defaultComparatorIsNullSafe() {
		// Null equals only null and sorts before any string.
		assertTrue(DefaultComparator.equal(null, null));
		assertFalse(DefaultComparator.equal("a", null));
		assertTrue(DefaultComparator.compareTo(null, "a") < 0);
		assertEquals(0, new DefaultComparator<List<String>>().compare(List.of("a"), List.of("a")));
	}
}
