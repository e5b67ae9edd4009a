package org.jallerex.utils.hyphen;

public class PatternTrie extends HyphenTrie<PatternTrie> {

	protected boolean ignore(char ch) {
		// Digits in a pattern are the break weights, so they are left out of the trie key.
		return Character.isDigit(ch);
	}

	protected PatternTrie createNew() {
		return new PatternTrie();
	}

}
