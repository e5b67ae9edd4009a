/*
 * Base for combo box models that keeps ListDataListeners and announces whole-list changes;
 * subclasses supply the size, elements and selection. The listener snapshot is rebuilt lazily
 * after each add or remove, so a listener may add or remove listeners while an event is being
 * fired without disturbing the loop.
 */
package org.jallerex.utils.swing;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class SimpleComboBoxModel implements ComboBoxModel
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
	 * Each event spans index 0 to getSize(), which is read again for each listener.
	 */
	public void fireListChanged()
	{
		for (ListDataListener listener: getListenersCopy())
			listener.contentsChanged(new ListDataEvent(this,
				ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
	}
	private ArrayList<ListDataListener> getListenersCopy()
	{
		if (listenersCopy == null)
			listenersCopy = new ArrayList<ListDataListener>(listeners);
		return listenersCopy;
	}
	private ArrayList<ListDataListener> listeners =	new ArrayList<ListDataListener>();
	private ArrayList<ListDataListener> listenersCopy;
}
