/*
 * Checks MathUtils helpers against fixed inputs: clamping to a range, rounding up to a multiple,
 * rounding negative values, and parsing dimensions with or without a unit into points.
 */
package org.jallerex.utils.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class MathUtilsTest {
	@Test
	public void clampsRoundsAndParses() {
		// 300 trimmed to the range 0 to 256 gives 255, so the upper bound itself is never
		// returned.
		assertEquals(255, MathUtils.trim(300, 0, 256));
		assertEquals(0, MathUtils.trim(-3, 0, 256));
		assertEquals(-1, MathUtils.fix(5, 0, -1));
		assertEquals(3, MathUtils.fix(3, 1, 4));
		assertEquals(8, MathUtils.modCeil(5, 4));
		assertEquals(4, MathUtils.modCeil(4, 4));
		assertEquals(-3, MathUtils.round(-2.6));
		// 210 mm is 210 / 25.4 * 72, about 595.28 points; 8.5 in is 8.5 * 72 = 612.
		assertEquals(595.28, MathUtils.parseDimension("210mm"), 0.01);
		assertEquals(612, MathUtils.parseDimension("8.5in"), 1e-9);
		assertEquals(72, MathUtils.parseDimension("72"), 1e-9);
		assertThrows(NumberFormatException.class, () -> MathUtils.parseDimension("12 px"));
	}
}
