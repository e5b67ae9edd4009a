/*
 * Checks that a clock label cycles through 12 frames, moving one frame per tick and wrapping back
 * to the first, and that the large icons are 32 pixels wide.
 */
package org.jallerex.utils.gui.clock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ClockLabelTest {

	@Test
	void eachTickShowsTheNextOfTwelveFrames() {
		ClockLabel clock = new ClockLabel(ClockLabel.LARGE);
		assertEquals(32, clock.getIcon().getIconWidth());
		assertEquals(12, ClockLabel.getSmallIconCount());
		ClockLabel small = new ClockLabel(ClockLabel.SMALL);
		assertSame(ClockLabel.getSmallIcon(0), small.getIcon());
		small.tick();
		assertSame(ClockLabel.getSmallIcon(1), small.getIcon());
		// Eleven more ticks make 12 in all, which wraps back to frame 0.
		for (int i = 1; i < 12; i++)
			small.tick();
		assertSame(ClockLabel.getSmallIcon(0), small.getIcon());
	}
}
