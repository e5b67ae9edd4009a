/*
 * Tests looking up XML texts by key, class and locale: cs_CZ finds Czech text where it exists and
 * default text otherwise, German gets the defaults, and a missing key gives null.
 */
package org.jallerex.utils.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

public class XmlI18nMgrTest {

	@Test
	public void looksUpXmlTextsWithParentLocales() {
		Locale czech = new Locale("cs", "CZ");
		assertEquals("Název", XmlI18nMgr.s("title", XmlI18nMgrTest.class, czech));
		assertEquals("Author", XmlI18nMgr.s("author", XmlI18nMgrTest.class, czech));
		assertEquals("Title", XmlI18nMgr.s("title", XmlI18nMgrTest.class, Locale.GERMAN));
		assertNull(XmlI18nMgr.s("missing", XmlI18nMgrTest.class, czech));
	}
}
