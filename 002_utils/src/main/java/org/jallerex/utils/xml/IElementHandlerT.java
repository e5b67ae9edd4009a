package org.jallerex.utils.xml;

import org.xml.sax.Attributes;

/**
 * Handles one element read by RecursiveDescentSaxHandlerT; its children get the handlers it returns.
 */
public interface IElementHandlerT<T extends Throwable>
{
	IElementHandlerT<T> startChildElement(String tagName, Attributes attributes) throws T;

	void endElement(String tagName) throws T;

	void endChildElement(String tagName) throws T;

	void characters(String characters) throws T;
}
