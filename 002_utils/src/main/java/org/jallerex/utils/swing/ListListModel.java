/*
 * A Swing list model over a java.util.List. Every mutator changes the list and then fires the
 * matching SimpleListModel event, so views stay in step. The no-argument constructor leaves the
 * list null.
 */
package org.jallerex.utils.swing;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.IntRange;

public class ListListModel<T> extends SimpleListModel<T> {
	private List<? extends T> list;

	public ListListModel(){
	}
	
	public ListListModel(List<? extends T> list){
		this.list = list;
	}
	
	public ListListModel(Iterable<? extends T> iterable){
		// The list comes from CollectionUtils.createList, and the cast assumes it holds T.
		this.list = (List<? extends T>) CollectionUtils.createList(iterable);
	}

	@Override
	public int getSize() {
		return getList().size();
	}

	protected List<? extends T> getList() {
		return (List<? extends T>) list;
	}

	@Override
	public T getElementAt(int index) {
		return getList().get(index);
	}

	/**
	 * Continuous index runs are deleted from the last to the first, so removing a later run never
	 * shifts an earlier one. Each run's items are prepended, so the returned list keeps the
	 * model's order.
	 */
	public List<T> deleteItems(int[] items) {
		IntRange[] ranges = ArrayUtils.getContinuousRanges(items);
		LinkedList<T> deleted = new LinkedList<T>();
		if (ranges.length > 0) {
			for (IntRange r : ArrayUtils.reverse(ranges)) {
				List<? extends T> subList = getList().subList(r.getFrom(), r.getTo());
				deleted.addAll(0, subList);
				subList.clear();
				fireItemsRemoved(r);
			}
			return deleted;
		}
		return deleted;
	}

	public void addItem(T item) {
		int index = getList().size();
		((List<T>) getList()).add(item);
		fireItemAdded(index);
	}

	public void addItem(int index, T item) {
		((List<T>) getList()).add(index, item);
		fireItemAdded(index);
	}

	public void setItem(int index, T item) {
		((List<T>) getList()).set(index, item);
		fireItemChanged(index);
	}

	public void addItems(T[] items) {
		addItems(getList().size(), items);
	}

	public void addItems(int index, T[] items) {
		((List<T>) getList()).addAll(index, Arrays.asList(items));
		// The end index is inclusive: adding 3 items at index 4 fires 4..6.
		fireItemsAdded(index, index + items.length - 1);
	}

	/**
	 * Items are used in order across the runs. Each run takes as many items as its width and
	 * inserts them at its start, so the indices name positions in the resulting list. For indices
	 * 0, 1 and 4 with items a, b and c, a and b go in at 0 and c at 4. The number of items must
	 * equal the number of indices.
	 */
	public void addItems(T[] items, int[] indices) {
		IntRange[] ranges = ArrayUtils.getContinuousRanges(indices);
		List addList = Arrays.asList(items);
		int offset = 0;
		if (ranges.length > 0) {
			for (IntRange r : ranges) {
				getList().addAll(r.getFrom(), addList.subList(offset, offset + r.getWidth()));
				offset += r.getWidth();
				fireItemsAdded(r);
			}
			return;
		}
	}

    public void fireItemChanged(T item) {
	    // An item that is not in the list gives index -1 in the event.
	    int index = list.indexOf(item);
		for (ListDataListener listener : getListenersCopy()) {
			listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index));
		}
    }

}
