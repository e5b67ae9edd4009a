package org.jallerex.utils.html;

/**
 * A tag attribute; the position is that of its name. An attribute written without '=' has no
 * value.
 */
public class HtmlAttribute
{
	private String name;
	private long position;
	private HtmlAttributeValue value;

	public HtmlAttribute(String name, long position)
	{
		this(name, position, null);
	}

	public HtmlAttribute(String name, long position, HtmlAttributeValue value)
	{
		this.name = name;
		this.position = position;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public long getPosition()
	{
		return position;
	}

	public HtmlAttributeValue getValue()
	{
		return value;
	}
}
