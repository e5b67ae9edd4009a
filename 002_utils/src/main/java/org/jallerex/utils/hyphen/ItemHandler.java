/*
 * Handles a patterns or exceptions list. Each child whose tag matches the expected name has its
 * value attribute inserted into the target trie through Hyphenator.addItem, and the child's own
 * content goes to NOP. Any other tag raises the unexpected-tag error.
 */
package org.jallerex.utils.hyphen;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.xml.sax.Attributes;

final class ItemHandler extends ElementHandlerAdapter {
	final private DocumentHandler outer;
	private final String expectedTagName;
	private final Hyphenator hyphenator;
	private final HyphenTrie trie;

	ItemHandler(DocumentHandler outer, String expectedTagName,
			Hyphenator hyphenator, HyphenTrie trie) {
		this.outer = outer;
		this.expectedTagName = expectedTagName;
		this.hyphenator = hyphenator;
		this.trie = trie;
	}

	public IElementHandler startChildElement(String name, Attributes attrs) {
		if (name.equals(expectedTagName)) {
			hyphenator.addItem(trie, attrs.getValue("value"));
			return NOP;
		} else {
			throw unexpectedTag(name);
		}
	}
}
