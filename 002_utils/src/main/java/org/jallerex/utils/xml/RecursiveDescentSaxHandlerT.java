/*
 * SAX content handler that keeps a stack of element handlers with the root handler at the bottom.
 * startElement pushes whatever the top handler returns for the new child. endElement pops that
 * handler, calls its endElement and then the parent's endChildElement. Text from several
 * characters calls is buffered and passed to the top handler as one string just before the next
 * start or end tag. So for <a>x<b/>y</a>, the a handler gets x, then its child b, then y.
 */
package org.jallerex.utils.xml;

import java.io.IOException;
import java.util.Stack;

import org.jallerex.utils.lang.Exceptions;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RecursiveDescentSaxHandlerT<T extends Exception> extends DefaultHandler
{
	private Stack<IElementHandlerT<T>> handlerStack = new Stack<IElementHandlerT<T>>();
	private StringBuilder charactersBuffer = new StringBuilder();

	public RecursiveDescentSaxHandlerT(IElementHandlerT<T> rootHandler)
	{
		handlerStack.push(rootHandler);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			if (charactersBuffer.length() > 0)
			{
				flush();
			}

			IElementHandlerT<T> handler = handlerStack.peek().startChildElement(qName, attributes);
			if (handler == null)
			{
				// A null child handler is replaced by NOP, which ignores the whole subtree.
				handler = ElementHandlerAdapterT.NOP;
			}
			handlerStack.push(handler);
		} catch (Exception t)
		{
			throw Exceptions.wrap(t, SAXException.class);
		}
	}

	private void flush() throws T
	{
		try
		{

			handlerStack.peek().characters(charactersBuffer.toString());
			charactersBuffer.setLength(0);
		} catch (Exception t)
		{
			throw Exceptions.wrap(t);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		try
		{
			if (charactersBuffer.length() > 0)
			{
				flush();
			}

			handlerStack.pop().endElement(qName);
			handlerStack.peek().endChildElement(qName);
		} catch (Exception t)
		{
			throw Exceptions.wrap(t, SAXException.class);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)

	{
		charactersBuffer.append(ch, start, length);
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
	{
		return super.resolveEntity(publicId, systemId);
	}

	@Override
	public void skippedEntity(String name) throws SAXException
	{
		super.skippedEntity(name);
	}

	@Override
	public void error(SAXParseException e) throws SAXException
	{
		// DefaultHandler's error does nothing, so recoverable parse and validation errors are
		// ignored.
		super.error(e);
	}
}
