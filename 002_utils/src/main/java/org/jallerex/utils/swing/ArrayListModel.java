/*
 * Adapts a java.util.List to the Swing list and combo-box model interfaces, serving size and
 * elements straight from the held list and keeping one selected item. Listeners are stored with a
 * cached snapshot that add and remove discard.
 */
package org.jallerex.utils.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.jallerex.utils.lang.CollectionUtils;

public class ArrayListModel<T> implements ListModel, ComboBoxModel {
	private List<T> list;
	private T selectedItem = null;
	
	/**
	 * Keeps the caller's list itself, so later changes to it show in the model.
	 */
	public ArrayListModel(ArrayList<T> list) {
		this.list = list;
	}
	
	/**
	 * Arrays.asList gives a fixed-size view backed by the array, so writes to the array show
	 * through.
	 */
	public ArrayListModel(T[] items) {
		list = Arrays.asList(items);
	}
	
	public ArrayListModel(Iterable<T> items) {
		list = CollectionUtils.createList(items);
	}

	public int getSize() {
		return list.size();
	}

	public Object getElementAt(int index) {
		return list.get(index);
	}


	ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
	ArrayList<ListDataListener> listenersCopy;
	
	private ArrayList getListenersCopy() {
		if (listenersCopy == null)
			listenersCopy = new ArrayList<ListDataListener>(listeners);
		return listenersCopy;
	}


	public void addListDataListener(ListDataListener l) {
		listenersCopy = null;
		listeners.add(l);
	}

	public void removeListDataListener(ListDataListener l) {
		listenersCopy = null;
		listeners.remove(l);
	}

	public Object getSelectedItem() {
		return selectedItem;
	}


	public void setSelectedItem(Object anItem) {
		this.selectedItem = (T) anItem;
	}
	
	
}
