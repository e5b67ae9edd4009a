/*
 * Checks that a search over a sorted long array stays exact above 2^53.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class CollectionUtilsTest {
	@Test
	public void searchesLongsAbove2To53Exactly() {
		// Above 2^53 a double cannot hold every long, so t + 1 would round. The search must
		// compare the longs exactly to find t + 1 at index 2.
		long t = 1L << 53;
		assertEquals(2, CollectionUtils.getHighestLower(new long[] { 0, t, t + 1, t + 2 }, t + 1));
	}
}
