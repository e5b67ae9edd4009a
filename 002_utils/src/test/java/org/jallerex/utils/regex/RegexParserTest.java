/*
 * Defines a small token set and a parser that adds up signed numbers. The parser checks that
 * RegexParser calls parseTopLevel repeatedly over the tokens and rejects a doubled operator. The
 * test also checks that RegexTokenizer returns text no pattern matches as a token of its own and
 * null at the end. Finally it checks NumberRegex and FindReplaceEngine, which replaces several
 * strings in one pass.
 */
package org.jallerex.utils.regex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

public class RegexParserTest {
	enum Tok implements TokenType {
		/**
		 * isIgnorable is true for SPACE only.
		 */
		NUMBER(NumberRegex.getPositiveNumberRegexText()), PLUS("\\+"), MINUS("-"), SPACE("\\s+"), OTHER("#not recogized#");

		private final String pattern;

		Tok(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}

		public boolean isIgnorable() {
			return this == SPACE;
		}
	}

	/** Adds up signed numbers: "1.5 + 2e1 - .5" gives 21. */
	static class SumParser extends RegexParser {
		double sum;

		SumParser(Reader reader) throws IOException {
			super(reader);
		}

		@Override
		protected RegexTokenizer<?> createTokenizer(Reader reader) {
			return new RegexTokenizer<Tok>(reader).addTokens(Tok.values());
		}

		@Override
		protected void parseTopLevel() {
			// The sign is read with follows before the operator is consumed. The first number has
			// no operator, so it counts as positive.
			double sign = follows(Tok.MINUS) ? -1 : 1;
			// Consumes a leading plus, or else a minus, when one is present.
			if (!skip(Tok.PLUS))
				skip(Tok.MINUS);
			// compare must find a NUMBER here. In "1 + + 2" it meets the second plus, which makes
			// parse throw.
			sum += sign * Double.parseDouble(compare(Tok.NUMBER).getValue());
		}
	}

	@Test
	public void parsesTokens() throws IOException {
		assertEquals(21, ((SumParser) new SumParser(new StringReader("1.5 + 2e1 - .5")).parse()).sum, 1e-9);
		assertThrows(RuntimeException.class, () -> new SumParser(new StringReader("1 + + 2")).parse());
		RegexTokenizer<Tok> tokenizer = new RegexTokenizer<Tok>(new StringReader("1?")).addTokens(Tok.values());
		assertEquals(Tok.NUMBER, tokenizer.nextToken().getType());
		// "?" matches no pattern, yet it comes back as a token carrying its own text.
		assertEquals("?", tokenizer.nextToken().getValue());
		assertNull(tokenizer.nextToken());
		assertTrue(NumberRegex.getNumberRegex().matcher("-1.5e+3").matches());
		assertFalse(NumberRegex.getNumberRegex().matcher("1.5.3").matches());
	}

	@Test
	public void replacesSeveralStringsInOnePass() {
		assertEquals("a dog is on the floor", new FindReplaceEngine("cat", "dog", "mat", "floor").regexReplace("a cat is on the mat"));
		FindReplaceEngine engine = new FindReplaceEngine("a", "b", "b", "a");
		engine.addRule("\\d+", "#");
		// Swapping a and b in one pass gives "ba" rather than "aa", and the added digit rule turns
		// 12 into #.
		assertEquals("ba #", engine.regexReplace("ab 12"));
	}
}
