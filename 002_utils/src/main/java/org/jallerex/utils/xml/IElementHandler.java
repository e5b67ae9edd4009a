/*
 * Narrows IElementHandlerT to RuntimeException, so callbacks declare no checked exceptions and
 * child handlers are IElementHandler.
 */
package org.jallerex.utils.xml;

import org.xml.sax.Attributes;

public interface IElementHandler extends IElementHandlerT<RuntimeException>
{
	IElementHandler startChildElement(String tagName, Attributes attributes);

	void endElement(String tagName);

	void endChildElement(String tagName);

	void characters(String characters);

}
