/*
 * Presents an array as a fixed-size, random-access List. Reads and set write straight through to
 * the backing array. add and remove are not overridden, so they throw as AbstractList does. Every
 * member reads the array through getValues, so a subclass can override that method to supply it.
 */
package org.jallerex.utils.lang;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

public class ArrayListAdapter<T> extends AbstractList<T> implements RandomAccess {

	public ArrayListAdapter(T... values) {
		this.values = values;
	}
	public ArrayListAdapter() {

	}
	private T[] values;

	public int size() {
		return getValues().length;
	}

	public T[] getValues() {
		return values;
	}

	public boolean contains(Object o) {
		return ArrayUtils.contains(o, getValues());
	}

	public Object[] toArray() {
		return (Object[]) getValues().clone();
	}

	/**
	 * Follows the Collection.toArray contract. A too-small argument gets a new array of its
	 * runtime type. Otherwise the elements are copied in, and a null goes right after them when
	 * there is room.
	 */
	public <T> T[] toArray(T[] a) {
		Object[] v = getValues();
		if (a.length < v.length)
			return (T[]) Arrays.copyOf(v, v.length, a.getClass());
		System.arraycopy(v, 0, a, 0, v.length);
		if (a.length > v.length)
			a[v.length] = null;
		return a;
	}

	public T get(int index) {
		return getValues()[index];
	}

	public T set(int index, T element) {
		T old = getValues()[index];
		getValues()[index] = element;
		return old;
	}

	public int indexOf(Object o) {
		return ArrayUtils.indexOf(o, getValues());
	}

}
