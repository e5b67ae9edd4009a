package org.jallerex.utils.html;

/**
 * A comment; the text is what stands between "&lt;!--" and "--&gt;".
 */
public class HtmlComment extends HtmlToken
{
	private String text;

	public HtmlComment(long position, String text)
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
		return "<!--" + text + "-->";
	}
}
