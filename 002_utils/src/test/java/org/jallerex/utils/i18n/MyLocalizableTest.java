/*
 * Tests looking up texts by class and locale. Czech texts fall back to English, arguments are
 * filled into the message, and the key itself is returned when no text exists. An app-wide lookup
 * overrides all of this while it is set.
 */
package org.jallerex.utils.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

public class MyLocalizableTest {

	private static final Locale CS = new Locale("cs");

	@Test
	public void translatesWithEnglishFallbackAndArguments() {
		assertEquals("Ahoj Jan, máš 3 souborů", MyLocalizable.s(MyLocalizableTest.class, CS, "greeting", "Jan", 3));
		assertEquals("Hello Jan, you have 3 files", new MyLocalizable(Locale.ENGLISH, MyLocalizableTest.class).s("greeting", "Jan", 3));
		assertEquals("English only", MyLocalizable.s(MyLocalizableTest.class, CS, "onlyEnglish"));
		assertEquals("missing", MyLocalizable.s(MyLocalizableTest.class, CS, "missing"));

		// The app lookup is static, so it is reset to null in finally to leave other tests
		// unaffected.
		MyLocalizable.setAppLocalizable((clazz, locale, key) -> "app:" + key);
		try {
			assertEquals("app:greeting", MyLocalizable.s(MyLocalizableTest.class, CS, "greeting"));
		} finally {
			MyLocalizable.setAppLocalizable(null);
		}
	}
}
