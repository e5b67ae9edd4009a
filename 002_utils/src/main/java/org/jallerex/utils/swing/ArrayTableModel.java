/*
 * Serves a table whose rows are the array's elements; every column of a row returns the same whole
 * element, and setValueAt replaces it.
 */
package org.jallerex.utils.swing;

public class ArrayTableModel<T> extends SimpleTableModel<T> {

	protected T[] array;
	
	public ArrayTableModel(T[] array, String... titles) {
		super(titles);
		this.array = array;
	}

	@Override
	public T getValueAt(int rowIndex, int columnIndex) {
		return array[rowIndex];
	}

	public int getRowCount() {
		return array.length;
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public T[] getArray() {
		return array;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		array[rowIndex] = (T) aValue;
	}
}
