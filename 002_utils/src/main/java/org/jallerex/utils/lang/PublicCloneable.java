package org.jallerex.utils.lang;

/**
 * A Cloneable whose clone is public, so it can be called through this type.
 */
public interface PublicCloneable extends Cloneable {
	Object clone();
}
