/*
 * Checks that the HTML reader splits a string into tokens in order (declaration, comment, tag,
 * text, entity) with offsets counted from the start of the input. It also covers how tag
 * attributes are read and how named and numeric entities are translated to characters.
 */
package org.jallerex.utils.html;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class HtmlReaderTest {

	/**
	 * Reads tokens until null signals the end, then closes the reader.
	 */
	private static ArrayList<HtmlToken> read(String html) throws Exception {
		HtmlReader reader = new HtmlReader(html);
		ArrayList<HtmlToken> tokens = new ArrayList<HtmlToken>();
		HtmlToken token;
		while ((token = reader.nextToken()) != null) tokens.add(token);
		reader.close();
		return tokens;
	}

	@Test
	public void readsTokensWithOffsets() throws Exception {
		ArrayList<HtmlToken> t = read("<!DOCTYPE html><!-- c --><A HREF=\"a>b.html\" class=big>Tom &amp; J&#65;</a>");
		assertEquals("DOCTYPE html", ((HtmlDeclaration) t.get(0)).getText());
		HtmlComment comment = (HtmlComment) t.get(1);
		assertEquals(" c ", comment.getText());
		// The comment starts at 15, right after the 15-character declaration; the tag starts at
		// 25, after the 10-character comment.
		assertEquals(15, comment.getPosition());
		HtmlTag a = (HtmlTag) t.get(2);
		assertEquals(25, a.getPosition());
		assertEquals("a", a.getTagName());
		// a quoted value runs past '>' up to its closing quote
		assertEquals("a>b.html", a.getFollowUp());
		HtmlAttribute href = a.getAttributes().get(0);
		// "<A " puts HREF at 28; "HREF=" takes five more, so 33 is the quote and the value starts
		// at 34, past it.
		assertEquals(28, href.getPosition());
		assertEquals(34, href.getValue().getPosition());
		// The tag name is expected in lower case, and the attribute lookup by "CLASS" still finds
		// "class".
		assertEquals("big", a.getValue("CLASS"));
		// Text is split around each entity, so "Tom &amp; J&#65;" yields four tokens, with &#65;
		// read as 'A'.
		assertEquals("Tom ", ((HtmlText) t.get(3)).getText());
		assertEquals('&', ((HtmlEntity) t.get(4)).asChar());
		assertEquals(" J", ((HtmlText) t.get(5)).getText());
		assertEquals('A', ((HtmlEntity) t.get(6)).asChar());
		assertTrue(((HtmlTag) t.get(7)).isEnding());
		assertEquals(8, t.size());
	}

	@Test
	public void translatesNamedAndNumericEntities() {
		assertEquals('\u00a0', HtmlEntity.translateCharEntity("nbsp"));
		assertEquals('\u20ac', HtmlEntity.translateCharEntity("euro"));
		assertEquals('A', HtmlEntity.translateCharEntity("#x41"));
		// A name with no entity translates to 0.
		assertEquals(0, HtmlEntity.translateCharEntity("nosuch"));
	}

}
