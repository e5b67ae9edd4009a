package org.jallerex.utils.lang;

/**
 * The hash code and equality that a CustomHashTable uses for its keys.
 */
public interface HashcodeProvider<K> {
	int getHashCode(K obj);

	boolean equals(K obj1, K obj2);
}
