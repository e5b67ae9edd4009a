/*
 * Handles the content of the hyphenation element. A patterns element fills the Hyphenator's
 * pattern trie from pattern items, and an exceptions element fills its exception trie from
 * exception items. Any other child tag raises the adapter's unexpected-tag error.
 */
package org.jallerex.utils.hyphen;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.xml.sax.Attributes;

final class HyphenationHandler extends ElementHandlerAdapter {
	final private DocumentHandler outer;
	private final Hyphenator hyphenator;

	HyphenationHandler(DocumentHandler outer, Hyphenator hyphenator) {
		this.outer = outer;
		this.hyphenator = hyphenator;
	}

	public IElementHandler startChildElement(String localName, Attributes attrs) {
		if ("patterns".equals(localName)) {
			return outer.parseItems("pattern", hyphenator.patternTrie);
		} else if ("exceptions".equals(localName)) {
			return outer.parseItems("exception", hyphenator.exceptionTrie);
		} else
			throw unexpectedTag(localName);
	}
}
