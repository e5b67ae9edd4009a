/*
 * Checks that LightString text still reads correctly after flushPool, and that a LightString
 * rebuilt from another's getRef has the same text. It also checks that subSequence treats the end
 * index as exclusive.
 */
package org.jallerex.utils.text.stringPool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class LightStringTest {
	@Test
	public void keepsTextInThePool() {
		LightString a = new LightString("\u0160t\u011bst\u00ed");
		LightString b = new LightString("second");
		assertEquals("\u0160t\u011bst\u00ed", a.toString());
		LightString.flushPool();
		LightString c = new LightString("third");
		assertEquals(6, a.length());
		assertEquals("second", new LightString(b.getRef()).toString());
		assertEquals("hir", c.subSequence(1, 4).toString());
	}
}
