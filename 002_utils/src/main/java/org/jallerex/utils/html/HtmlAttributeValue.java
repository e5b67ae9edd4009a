package org.jallerex.utils.html;

/**
 * The value of a tag attribute, without its quotes; the position is that of its first character.
 */
public class HtmlAttributeValue
{
	private String value;
	private long position;

	public HtmlAttributeValue(String value, long position)
	{
		this.value = value;
		this.position = position;
	}

	public String getValue()
	{
		return value;
	}

	public long getPosition()
	{
		return position;
	}
}
