/*
 * Root SAX element handler for a hyphenation file. It accepts only a hyphenation top element and
 * passes that element's content to a HyphenationHandler that shares the same Hyphenator.
 */
package org.jallerex.utils.hyphen;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.xml.sax.Attributes;

final class DocumentHandler extends ElementHandlerAdapter {
	private final Hyphenator hyphenator;

	DocumentHandler(Hyphenator hyphenator) {
		this.hyphenator = hyphenator;
	}

	public IElementHandler startChildElement(String localName, Attributes attrs) {
		if ("hyphenation".equals(localName)) {
			return new HyphenationHandler(this, hyphenator);
		} else
			throw unexpectedTag(localName);
	}

	/**
	 * HyphenationHandler uses this factory for both pattern and exception lists, so the two lists
	 * differ only in their tag name and target trie.
	 */
	final IElementHandler parseItems(String expectedTagName, HyphenTrie trie) {
		return new ItemHandler(this, expectedTagName, hyphenator, trie);
	}
}
