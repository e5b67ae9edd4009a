package org.jallerex.utils.algorithms;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A read-only list view of the characters of a string.
 */
public class StringWrapper extends AbstractList<Character> implements RandomAccess
{
	private final String string;

	public StringWrapper(String string)
	{
		this.string = string;
	}

	public Character get(int index)
	{
		return string.charAt(index);
	}

	public int size()
	{
		return string.length();
	}
}
