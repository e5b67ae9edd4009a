package org.jallerex.utils.html;

/**
 * A piece of an HTML page as read by HtmlReader. The position is the offset, in characters, of
 * the token's first character in the input.
 */
public abstract class HtmlToken
{
	private long position;

	public HtmlToken(long position)
	{
		this.position = position;
	}

	public long getPosition()
	{
		return position;
	}
}
