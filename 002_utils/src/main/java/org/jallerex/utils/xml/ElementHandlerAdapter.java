/*
 * Base element handler whose end and text callbacks do nothing. startChildElement throws
 * UnsupportedOperationException, so only subclasses that override it accept child elements.
 */
package org.jallerex.utils.xml;

import org.jallerex.utils.lang.ArrayUtils;
import org.xml.sax.Attributes;

public class ElementHandlerAdapter implements IElementHandler
{

	/**
	 * Returns itself for every child, so the whole subtree below it is silently ignored.
	 */
	public static final ElementHandlerAdapter NOP = new ElementHandlerAdapter()
	{
		@Override
		public IElementHandler startChildElement(String tagName, Attributes attributes)
		{
			return NOP;
		}
	};

	public void endElement(String tagName)
	{
		// default implementation is empty
	}

	public void endChildElement(String tagName)
	{
		// default implementation is empty
	}

	public void characters(String characters)
	{
		// default implementation is empty
	}

	public IElementHandler startChildElement(String tagName, Attributes attributes)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the exception rather than throwing it, for use as throw unexpectedTag(name).
	 */
	public static UnexpectedTagException unexpectedTag(String tagName)
	{
		return new UnexpectedTagException("unexpected tag " + tagName);
	}

	protected boolean matches(String tagName, String... options)
	{
		if (tagName == null)
		{
			return false;
		} else
		{
			return ArrayUtils.contains(tagName, options);
		}
	}

	/**
	 * A call with exactly one option picks this overload over the varargs one. It is true only for
	 * a non-null tagName equal to option.
	 */
	protected boolean matches(String tagName, String option)
	{
		if (tagName == null || !tagName.equals(option))
		{
			return false;
		} else
		{
			return true;
		}
	}

}
