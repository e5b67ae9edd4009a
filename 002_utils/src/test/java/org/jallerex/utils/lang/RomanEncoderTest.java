/*
 * Checks Roman numeral encoding in both letter cases and the decode round trip.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class RomanEncoderTest {
	@Test
	public void encodesAndDecodesBothWays() {
		// 1994 = M (1000) + CM (900) + XC (90) + IV (4).
		assertEquals("MCMXCIV", new RomanEncoder(true).encode(1994));
		assertEquals("xiv", new RomanEncoder(false).encode(14));
		// Every value from 1 to 5000 must decode back to itself.
		for (int i = 1; i <= 5000; i++)
			assertEquals(i, RomanEncoder.decode(new RomanEncoder(true).encode(i)));
		// Zero has no Roman form and is rejected.
		assertThrows(IllegalArgumentException.class, () -> new RomanEncoder(true).encode(0));
	}
}
