/*
 * Generic no-op element handler whose callbacks may throw the checked type T. Children are refused
 * unless startChildElement is overridden.
 */
package org.jallerex.utils.xml;

import org.xml.sax.Attributes;

public class ElementHandlerAdapterT<T extends Throwable> implements IElementHandlerT<T>
{
	@SuppressWarnings("unchecked")
	public static final ElementHandlerAdapterT NOP = new ElementHandlerAdapterT()
	{
		@Override
		public IElementHandlerT startChildElement(String tagName, Attributes attributes)
		{
			return NOP;
		}
	};

	/**
	 * Hands out the shared raw NOP, typed for this T. Its child handlers are NOP too, so it
	 * swallows a whole subtree.
	 */
	@SuppressWarnings("unchecked")
	public IElementHandlerT<T> nop()
	{
		return NOP;
	}

	public void endElement(String tagName) throws T
	{
		// default implementation is empty
	}

	public void endChildElement(String tagName) throws T
	{
		// default implementation is empty
	}

	public void characters(String characters) throws T
	{
		// default implementation is empty
	}

	public IElementHandlerT<T> startChildElement(String tagName, Attributes attributes) throws T
	{
		throw new UnsupportedOperationException();
	}

	public static UnexpectedTagException unexpectedTag(String tagName)
	{
		return new UnexpectedTagException("unexpected tag " + tagName);
	}
}
