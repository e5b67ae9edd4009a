package org.jallerex.utils.html;

/**
 * Text between tags, with its leading white space and entities left undecoded.
 */
public class HtmlText extends HtmlToken
{
	private String text;

	public HtmlText(long position, String text)
	{
		super(position);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	@Override public String toString()
	{
		return text;
	}
}
