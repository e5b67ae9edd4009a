package org.jallerex.utils.algorithms;

import java.util.Comparator;

/**
 * Natural order with nulls first; the static helpers are null-safe shorthands for equals and
 * compareTo.
 */
public class DefaultComparator<T> implements Comparator<T>
{
	/**
	 * Items that are equal give 0 even when they are not Comparable; other items must be.
	 */
	@SuppressWarnings("unchecked")
	public int compare(T o1, T o2)
	{
		if (equal(o1, o2))
		{
			return 0;
		}
		if (o1 == null)
		{
			return -1;
		}
		if (o2 == null)
		{
			return 1;
		}
		return ((Comparable<Object>) o1).compareTo(o2);
	}

	public static boolean equal(Object o1, Object o2)
	{
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Null comes before any other value.
	 */
	public static <C extends Comparable<? super C>> int compareTo(C o1, C o2)
	{
		if (o1 == null)
		{
			return o2 == null ? 0 : -1;
		}
		if (o2 == null)
		{
			return 1;
		}
		return o1.compareTo(o2);
	}
}
