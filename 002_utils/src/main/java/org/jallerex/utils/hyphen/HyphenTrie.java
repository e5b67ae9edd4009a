/*
 * Generic trie node keyed by characters. Each subclass decides which characters are skipped on
 * insert and how child nodes are created. The whole inserted string is stored at the node reached
 * after its last kept character. A lookup therefore walks getFollowUp one character at a time and
 * reads getPattern at the end.
 */
package org.jallerex.utils.hyphen;

import java.util.Hashtable;

public abstract class HyphenTrie<T extends HyphenTrie> {

	private Hashtable<Character, T> followUps;
	private String pattern;

	public String getPattern() {
		return pattern;
	}

	/**
	 * Return a sub node followed by the specified edge. or return null if not
	 * exist.
	 */
	@SuppressWarnings("unchecked") public T getFollowUp(char edge) {
		if (followUps == null) {
			return null;
		}
		return (T) followUps.get(edge);
	}

	public void addValue(String value, int index) {
		while (index < value.length() && ignore(value.charAt(index)))
			index++;
		// Inserting a second string along the same key path throws, for example two exceptions
		// that differ only in where the hyphens are.
		if (index == value.length()) {
			// input sequence end here
			if (pattern != null)
				throw new RuntimeException("multiple pattern " + value);
			pattern = value;
		} else {
			char edge = value.charAt(index);
			// The child map is created lazily, so leaves carry none; getFollowUp treats a null map
			// as having no child.
			if (followUps == null)
				followUps = new Hashtable<Character, T>();
			T followUp = followUps.get(edge);
			if (followUp == null) {
				followUp = createNew();
				followUps.put(edge, followUp);
			}
			followUp.addValue(value, index + 1);
		}
	}

	protected abstract boolean ignore(char ch);

	protected abstract T createNew();
}
