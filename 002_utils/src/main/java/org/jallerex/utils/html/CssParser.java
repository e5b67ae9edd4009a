/*
 * Parses a CSS declaration block such as "background:red; color:white" into a CssStyle. One
 * character of lookahead is held in ch, read first by the constructor. Every helper moves forward
 * through nextChar, which returns the current character and reads the next one. parseStyle repeats
 * token, colon, value and semicolon until the input ends or a '}' is reached.
 */
package org.jallerex.utils.html;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.jallerex.utils.lang.ArrayUtils;

public class CssParser
{
	/**
	 * Current unconsumed character, -1 at end of input.
	 */
	private int ch;
	private Reader reader;
	
	public CssParser(Reader reader) throws IOException
	{
		this.reader = reader;
		this.ch = reader.read();
	}
	
	public CssParser(String body) throws IOException
	{
		this(new StringReader(body));
	}
	
	public CssStyle parseFile() throws IOException
	{
		throw new UnsupportedOperationException();
	}
	
	public CssStyle parseStyle(String name) throws IOException
	{
		CssStyle style = new CssStyle(name);
		skipWhite();
		// Tracing "background:red; color:white": token "background", ':' skipped, value "red", ';'
		// skipped; then "color" and "white" until -1, giving two values.
		while (ch != -1 && ch != '}')
		{
			String token = parseToken().trim();
			skipWhite();
			skip(":");
			String value = readUpTo('}', ';').trim();
			// Declarations with an empty name or value are dropped.
			if (token.length() != 0 && value.length() != 0)
				style.add(new CssValue(token, value));
			skip(";");
			skipWhite();
		}
		return style;
	}
	
	/**
	 * Stops at a terminator without consuming it, or at end of input.
	 */
	private String readUpTo(char... terminators) throws IOException
	{
		StringBuilder b = new StringBuilder();
		while (ch != -1 && ArrayUtils.indexOf((char) ch, terminators) == -1)
		{
			b.append((char) nextChar());
		}
		return b.toString();
	}
	
	/**
	 * Consumes each character of token only when it matches the current one; a missing character
	 * is passed over without error.
	 */
	private void skip(String token) throws IOException
	{
		for (int i = 0; i < token.length(); i++)
		{
			if (ch == token.charAt(i))
				nextChar();
		}
	}
	
	private String parseToken() throws IOException
	{
		StringBuilder b = new StringBuilder();
		while (isTokenChar(ch))
		{
			b.append((char) nextChar());
		}
		return b.toString();
	}
	
	private boolean isTokenChar(int ch)
	{
		if (Character.isLetterOrDigit((char) ch) || ch == '-')
			return true;
		else
			return false;
	}
	
	private void skipWhite() throws IOException
	{
		while (Character.isWhitespace(ch))
		{
			nextChar();
		}
	}
	
	private int nextChar() throws IOException
	{
		int ch = this.ch;
		this.ch = reader.read();
		return ch;
	}
	
	/**
	 * Demo that prints the style parsed from a sample block, with a null name.
	 */
	public static void main(String[] args) throws IOException
	{
		System.out.println(new CssParser("background:red; color:white").parseStyle(null).toString());
	}
}
