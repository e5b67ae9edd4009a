package org.jallerex.utils.lang;

import java.util.AbstractList;
import java.util.List;

/**
 * A list that passes every change to the list it wraps; subclasses override the operations they
 * want to watch. All other operations go through get, set, add, remove and size.
 */
public class ListDecorator<T> extends AbstractList<T> {
	private final List<T> list;

	public ListDecorator(List<T> list) {
		this.list = list;
	}

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public T set(int index, T element) {
		return list.set(index, element);
	}

	@Override
	public void add(int index, T element) {
		list.add(index, element);
	}

	@Override
	public T remove(int index) {
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
