/*
 * Checks that adjusting a range by an empty range leaves it unchanged, and checks the width of the
 * full long range.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class RangesTest {
	@Test
	public void adjustWithEmptyKeepsTheRange() {
		assertEquals(new IntRange(3, 5), new IntRange(3, 5).adjust(IntRange.EMPTY));
		assertEquals(new LongRange(3, 5), new LongRange(3, 5).adjust(LongRange.EMPTY));
		assertEquals(new DoubleRange(3, 5), new DoubleRange(3, 5).adjust(DoubleRange.EMPTY));
		// The width of the full long range is expected to be Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, LongRange.FULL.getWidth());
	}
}
