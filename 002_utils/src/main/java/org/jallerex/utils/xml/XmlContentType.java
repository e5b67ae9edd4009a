package org.jallerex.utils.xml;

/**
 * What an element written by XmlWriter holds: child elements (indented), text, both, or
 * nothing written with an explicit end tag.
 */
public enum XmlContentType
{
	NODES, TEXT, MIXED, VERBOSE_SYNTAX
}
