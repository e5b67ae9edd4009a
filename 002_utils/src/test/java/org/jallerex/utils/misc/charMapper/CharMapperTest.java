/*
 * Checks that a named keyboard map turns keys typed on one layout into the characters of another,
 * including dead keys that change only the next character, and that an unknown map name yields
 * null.
 */
package org.jallerex.utils.misc.charMapper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class CharMapperTest {

	@Test
	public void remapsTypedKeys() {
		CharMapper czech = CharMapper.getInstance("cs_qwerty");
		assertEquals("cs", czech.getLocale());
		assertEquals('š', czech.getValue('3', false));
		// With the second argument true, both '3' and 'q' come back unchanged.
		assertEquals('3', czech.getValue('3', true));
		assertEquals('q', czech.getValue('q', true));
		// a dead key changes the next character only
		assertEquals(CharMapper.DEAD_CHAR, czech.getValue('=', false));
		assertEquals('é', czech.getValue('e', false));
		assertEquals('e', czech.getValue('e', false));
		assertEquals(CharMapper.DEAD_CHAR, czech.getValue('=', false));
		// 'x' after the dead key comes back as plain 'x'.
		assertEquals('x', czech.getValue('x', false));
		assertNull(CharMapper.getInstance("no_such_map"));
	}
}
