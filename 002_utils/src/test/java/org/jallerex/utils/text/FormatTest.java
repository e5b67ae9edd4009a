/*
 * Checks the Format helpers. 1000 bytes is divided by 1024 and cut to two places, giving 0.97kB,
 * and 90061000 ms is 25 hours, 1 minute and 1 second.
 */
package org.jallerex.utils.text;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class FormatTest {
	@Test
	public void formatsSizesAndSpans() {
		assertEquals("0.97kB", Format.formatBytes(1000));
		assertEquals("1.99k", Format.formatNum(1999));
		assertEquals("0.05", Format.div(5, 2));
		assertEquals("25:01:01", Format.formatTimeSpanHours(90061000));
		assertEquals("2.50\u03bc", Format.formatPicos(2500000));
	}
}
