/*
 * A SimpleTableModel that passes column titles to its parent but reports zero rows and null for
 * every cell.
 */
package org.jallerex.utils.swing;

public class EmptyTableModel extends SimpleTableModel<Object> {

	public EmptyTableModel() { }
	
	public EmptyTableModel(String ... titles) {
		super(titles);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return null;
	}
	
	@Override
	public int getRowCount() {
		return 0;
	}
}
