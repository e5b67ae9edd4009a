/*
 * Writes the parsed elements back as XML text into one StringBuilder, which a handler shares with
 * every child it creates, so the output follows document order. Each start tag stays open until
 * text or a child arrives. An element with neither is closed as a self-closing tag.
 */
package org.jallerex.utils.xml;

import org.xml.sax.Attributes;

public class RawElementHandler extends ElementHandlerAdapter
{
	protected StringBuilder buffer;
	private String tagName;
	private boolean content;

	/**
	 * With no tag name, the handler writes no tags of its own and only collects its children's XML
	 * and text.
	 */
	public RawElementHandler()
	{
		buffer = new StringBuilder();
	}

	public RawElementHandler(String tagName, Attributes attributes)
	{
		this(new StringBuilder(), tagName, attributes);
	}

	public RawElementHandler(StringBuilder buffer, String tagName, Attributes attributes)
	{
		this.buffer = buffer;
		this.tagName = tagName;
		buffer.append("<").append(tagName);

		for (int i = 0; i < attributes.getLength(); i++)
		{
			// Attribute values are escaped, and names are written as qualified names.
			buffer.append(" ").append(attributes.getQName(i)).append("=\"").append(
					XmlWriter.xmlEscape(attributes.getValue(i))).append("\"");
		}
	}

	@Override
	public void endElement(String tagName2)
	{
		if (tagName != null)
		{

			if (!content)
			{
				buffer.append(" />");
			} else
			{
				buffer.append("</").append(tagName).append(">");
			}
		}
	}

	@Override
	public void characters(String characters)
	{
		if (!content && tagName != null)
		{

			buffer.append(">");
			content = true;
		}
		buffer.append(XmlWriter.xmlEscape(characters));
	}

	@Override
	public IElementHandler startChildElement(String tagName, Attributes attributes)
	{
		if (this.tagName != null && !content)
		{

			buffer.append(">");
			content = true;
		}

		return createChildHandler(tagName, attributes);
	}

	protected RawElementHandler createChildHandler(String tagName, Attributes attributes)
	{
		return new RawElementHandler(buffer, tagName, attributes);
	}

	@Override
	public String toString()
	{
		return buffer.toString();
	}

	public void reset()
	{
		buffer.setLength(0);
	}
}
