package org.jallerex.utils.html;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import org.jallerex.utils.io.CountingReader;

public class HtmlReader
{
	protected Reader reader;
	protected CountingReader counringReader;
	private int ch;
	private long position;
	
	protected boolean isEnd()
	{
		return lookAheadBuffer.isEmpty() ? ch == -1 : false;
	}

	public HtmlReader(Reader reader) throws IOException
	{
		counringReader = new CountingReader(reader);
		this.reader = counringReader;
		nextChar();
	}
	
	public HtmlReader(String s) throws IOException
	{
		this(new StringReader(s));
	}
	
	private class LookAheadItem
	{
		public int ch;
		public long position;
		
		public LookAheadItem(int ch, long position)
		{
			this.ch = ch;
			this.position = position;
		}
	}
	
	protected LinkedList<LookAheadItem> lookAheadBuffer = new LinkedList<LookAheadItem>();
	
	protected int lookAhead(int distance) throws IOException
	{
		while (lookAheadBuffer.size() < distance)
		{
			long pos = counringReader.getPosition();
			int ch = reader.read();
			if (ch == -1)
				return -1;
			lookAheadBuffer.addLast(new LookAheadItem(ch, pos));
		}
		return lookAheadBuffer.get(distance - 1).ch;
	}
	
	protected static boolean isSpace(int ch) 
	{
		switch (ch)
		{
			case ' ':
			case '\u0009':
			case '\n':
			case '\r':
				return true;
			default:
				return false;
		}
	}
	
	protected static boolean isTagChar(int ch)
	{
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-')
			return true;
		else
			return false;
	}
	
	protected void nextChar() throws IOException
	{
		if (!lookAheadBuffer.isEmpty())
		{
			LookAheadItem head = lookAheadBuffer.removeFirst();
			position = head.position;
			ch = head.ch;
		}
		else
		{
			position = counringReader.getPosition();
			ch = reader.read();
		}
	}
	
	public int toBeRead()
	{
		return ch;
	}
	
	protected void nextChars(int n) throws IOException
	{
		for (int i = 0; i < n; i++)
			nextChar();
	}
	
	protected boolean skipWhite(StringBuffer space) throws IOException
	{
		if (!isEnd() && isSpace(ch))
		{
			while (!isEnd() && isSpace(ch))
			{
				if (space != null)
					space.append((char) ch);
				nextChar();
			}
			return true;
		}
		else
			return false;
	}
	
	public long getPosition()
	{
		return position;
	}
	
	protected HtmlToken readTag() throws IOException
	{
		long start = position;
		
		nextChar();
		skipWhite(null);
		
		int l1 = lookAhead(1);
		if (ch == '!' && l1 == '-' && lookAhead(2) == '-')
		{
			StringBuffer buf = new StringBuffer();
			nextChars(3);
			while (!isEnd() && !(ch == '-' && lookAhead(1) == '-' && lookAhead(2) == '>'))
			{
				buf.append((char) ch);
				nextChar();
			}
			nextChars(3);
			
			return new HtmlComment(start, buf.toString());
		}
		else
			if (ch == '!' && (Character.isLetter((char) l1) || Character.isWhitespace((char) l1)))
			{
				nextChar();
				skipWhite(null);
				StringBuffer buf = new StringBuffer();
				while (!isEnd() && !(ch == '>'))
				{
					buf.append((char) ch);
					nextChar();
				}
				if (ch == '>')
					nextChar();
				
				return new HtmlDeclaration(start, buf.toString());
			}
			else
			{
				boolean ending = false;
				if (ch == '/')
				{
					ending = true;
					nextChar();
				}
				
				StringBuffer tagName = new StringBuffer();
				while (!isEnd() && isTagChar(ch))
				{
					tagName.append((char) ch);
					nextChar();
				}
				
				ArrayList<HtmlAttribute> attributes = new ArrayList<HtmlAttribute>();
				boolean emptySlash = false;
				while (!isEnd() && ch != '>')
				{
					while (!isEnd() && ch != '>' && !isTagChar(ch) && ch != '/')
					{
						nextChar();
					}
					if (ch == '/')
					{
						emptySlash = true;
						nextChar();
					}
					else
					{
						emptySlash = false;					
						if (!isEnd() && isTagChar(ch))
						{
							StringBuffer name = new StringBuffer();
							StringBuffer value = new StringBuffer();
							long kp = position;
							while (!isEnd() && isTagChar(ch))
							{
								name.append((char) ch);
								nextChar();
							}
							skipWhite(null);
							if (!isEnd() && ch == '=')
							{
								nextChar();
								skipWhite(null);
								boolean quote = false;
								boolean squote = false;
								if (!isEnd() && ch == '"')
								{
									quote = true;
									nextChar();
								}
								else
									if (!isEnd() && ch == '\'')
									{
										squote = true;
										nextChar();
									}
								long kv = position;
								while (!isEnd()
									&& !(!quote && !squote && isSpace(ch) || 
										(!squote && ch == '"') ||
										(!quote && ch == '\'') ||
										(!quote && !squote && ch == '>')))
								{
									value.append((char) ch);
									nextChar();
								}
								if (!isEnd() && (ch == '"' || ch == '\''))
									nextChar();
								attributes.add(new HtmlAttribute(name.toString(), kp, new HtmlAttributeValue(value.toString(), kv)));
							}
							else
								attributes.add(new HtmlAttribute(name.toString(), kp));
						}
					}
				}
				if (!isEnd() && ch == '>')
					nextChar();
				return new HtmlTag(start, tagName.toString(), ending, emptySlash, attributes);
			}
	}

	private boolean isEntityRef() throws IOException
	{
		if (ch == '&' && (lookAhead(1) == '#' || Character.isLetter((char) lookAhead(1))))
		{
			int i = 2;
			while (true)
			{
				if (lookAhead(i) == ';')
					break;
				else if (!Character.isLetterOrDigit((char) lookAhead(i)))
					return false;
				i++;
			}
			return true;
		}
		else
			return false;
	}
	
	protected HtmlText readText(long start, StringBuffer space) throws IOException
	{
		StringBuffer buf = new StringBuffer();
		buf.append(space.toString());
		while (!isEnd() && ch != '<' && (buf.length() == 0 || ch != '&'))
		{
			buf.append((char) ch);
			nextChar();
		}
		return new HtmlText(start, buf.toString());
	}

	public HtmlToken nextToken() throws IOException
	{
		/*
		 * kinds of tokens: 
		 * 
		 * 1. text
		 * 2. tags 
		 * 3. declarations 
		 * 4. comments
		 * 5. entity references
		 */
		
		StringBuffer space = new StringBuffer();
		long start = getPosition();
		skipWhite(space);
		
		if (isEnd())
			return null;
		else
			if (ch == '<')
			{
				if (space.length() > 0)
					return readText(start, space);
				else
					return readTag();
			}
			else
				if (isEntityRef())
				{
					if (space.length() > 0)
						return readText(start, space);
					else
						return readEntityRef();
				}
				else
					return readText(start, space);
	}
	
	private HtmlToken readEntityRef() throws IOException
	{
		long start = position;
		
		StringBuffer text = new StringBuffer();
		nextChar(); // skip &
		while (ch == '#' || Character.isLetterOrDigit((char) ch))
		{
			text.append((char) ch);
			nextChar();
		}
		nextChar(); // skip ;

		return new HtmlEntity(start, text.toString());
	}

	public void close() throws IOException
	{
		reader.close();
	}
}
