/*
 * A table model over a List in which every column of a row returns the row's whole element.
 * Mutators change the list and fire the matching row events.
 */
package org.jallerex.utils.swing;

import java.util.List;

public class ListTableModel<T> extends SimpleTableModel<T> {
	protected List<T> list;

	public ListTableModel(List<? extends T> list, String ... titles) {
		super(titles);
		this.list = (List<T>) list;
	}
	
	@Override
	public T getValueAt(int rowIndex, int columnIndex) {
		return list.get(rowIndex);
	}

	@Override
	public int getRowCount() {
		return list.size();
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Replaces the whole element whatever the column.
		list.set(rowIndex, (T) aValue);
	}

	public void removeRows(int[] rows) {
		// Removing from the end of the array backwards means that, with ascending indices, earlier
		// ones are not shifted. For rows {1, 3}, row 3 goes first, then row 1.
		for(int i = rows.length - 1; i >= 0; i--) {
			list.remove(rows[i]);
		}
		fireRowsDeleted(rows);
	}

	public T removeRow(int row) {
		T item = list.remove(row);
		fireRowDeleted(row);
		return item;
	}

	public void clear() {
		// An empty list fires no event, which avoids the inverted range 0..-1.
		if(!list.isEmpty()){
			int size = list.size();
			list.clear();
			fireRowsDeleted(0, size - 1);
		}
	}

	public void add(int index, T value) {
		list.add(index, value);
		fireRowInserted(index);
	}

	public void add(T value) {
		add(list.size(), value);
	}

	@Override
	public ListTableModel<T> setEditable(int ... editableColumns) {
		return (ListTableModel<T>) super.setEditable(editableColumns);
	}

	public List<T> getList() {
		return list;
	}
	
}
