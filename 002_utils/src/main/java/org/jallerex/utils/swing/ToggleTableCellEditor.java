package org.jallerex.utils.swing;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor that opens no editor: a click or key that would start editing calls editorToggled
 * instead, for cells that flip a state such as a check mark.
 */
public abstract class ToggleTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	protected abstract void editorToggled(JTable table, Object value, boolean isSelected, int row, int column);

	/**
	 * Returns null, so JTable does not start editing.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editorToggled(table, value, isSelected, row, column);
		return null;
	}

	public Object getCellEditorValue() {
		return null;
	}
}
