package org.jallerex.utils.html;

/**
 * A declaration such as a DOCTYPE; the text is what follows "&lt;!" up to the closing '&gt;'.
 */
public class HtmlDeclaration extends HtmlToken
{
	private String text;

	public HtmlDeclaration(long position, String text)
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
		return "<!" + text + ">";
	}
}
