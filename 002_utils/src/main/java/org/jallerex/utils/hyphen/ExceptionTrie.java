/*
 * Trie of exception words keyed by their letters only, since hyphens are skipped on insert.
 */
package org.jallerex.utils.hyphen;

public class ExceptionTrie extends HyphenTrie<ExceptionTrie> {

	protected boolean ignore(char ch) {
		if (ch == '-')
			return true;
		else
			return false;
	}

	protected ExceptionTrie createNew() {
		return new ExceptionTrie();
	}

}
