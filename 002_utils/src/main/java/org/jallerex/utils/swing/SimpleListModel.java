/*
 * Generic base for list and combo box models; subclasses supply getSize and getElementAt. The fire
 * methods send typed ListDataEvents to a lazily rebuilt snapshot of the listeners, so listeners
 * may change the listener list during an event. Selection is not supported, because both selection
 * methods throw, so a subclass used as a combo box model must override them.
 */
package org.jallerex.utils.swing;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jallerex.utils.lang.IntRange;

public abstract class SimpleListModel<T> implements ListModel, ComboBoxModel
{
	public void addListDataListener(ListDataListener l)
	{
		listenersCopy = null;
		listeners.add(l);
	}
	public void removeListDataListener(ListDataListener l)
	{
		listenersCopy = null;
		listeners.remove(l);
	}
	/**
	 * Each event spans index 0 to getSize().
	 */
	public void fireListChanged()
	{
		for (ListDataListener listener: getListenersCopy())
			listener.contentsChanged(new ListDataEvent(this,
				ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
	}
	public void fireItemsRemoved(int firstItem, int lastItem)
	{
		for (ListDataListener listener: getListenersCopy())
			listener.intervalRemoved(new ListDataEvent(this,
				ListDataEvent.INTERVAL_REMOVED, firstItem, lastItem));
	}
	/**
	 * The range is treated as half-open and turned into an inclusive last index. For example, from
	 * 2 to 5 reports the removal of items 2 to 4, while an empty range gives a last index one
	 * below the first.
	 */
	public void fireItemsRemoved(IntRange range)
	{
		fireItemsRemoved(range.getFrom(), range.getTo() - 1);
	}
	public void fireItemsAdded(int firstItem, int lastItem)
	{
		for (ListDataListener listener: getListenersCopy())
			listener.intervalAdded(new ListDataEvent(this,
				ListDataEvent.INTERVAL_ADDED, firstItem, lastItem));
	}
	public void fireItemsAdded(IntRange range)
	{
		fireItemsAdded(range.getFrom(), range.getTo() - 1);
	}
	public void fireItemChanged(int item)
	{
		fireItemsChanged(item, item);
	}
	public void fireItemsChanged(int firstItem, int lastItem)
	{
		for (ListDataListener listener: getListenersCopy())
			listener.contentsChanged(new ListDataEvent(this,
				ListDataEvent.CONTENTS_CHANGED, firstItem, lastItem));
	}
	public void fireItemAdded(int item)
	{
		fireItemsAdded(item, item);
	}
	/**
	 * This is protected so that subclasses can fire other kinds of events to the same snapshot.
	 */
	protected ArrayList<ListDataListener> getListenersCopy()
	{
		if (listenersCopy == null)
			listenersCopy = new ArrayList<ListDataListener>(listeners);
		return listenersCopy;
	}
	public void setSelectedItem(Object anItem)
	{
		throw new UnsupportedOperationException();
	}
	public T getSelectedItem()
	{
		throw new UnsupportedOperationException();
	}
	public abstract T getElementAt(int index);
	private ArrayList<ListDataListener> listeners =	new ArrayList<ListDataListener>();
	private ArrayList<ListDataListener> listenersCopy;
}
