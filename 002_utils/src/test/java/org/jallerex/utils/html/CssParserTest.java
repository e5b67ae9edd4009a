package org.jallerex.utils.html;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class CssParserTest {

	@Test
	public void parsesDeclarationBlockUpToBrace() throws Exception {
		// empty declarations are dropped, a repeated name keeps its first place
		CssStyle style = new CssParser(" background:red; color: white ;; margin:; background: blue} x:y").parseStyle("s");
		assertEquals("CssStyle s: background: blue, color: white", style.toString());
	}
}
