/*
 * Check box cell editor that hands each value to DefaultCellEditor, which ticks the box from it
 * when editing starts.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Check box editor. A cell without a value starts from the default value.
 */
@SuppressWarnings("serial")
public class BooleanCellEditor extends DefaultCellEditor {
	private Object defaultValue;

	public BooleanCellEditor(Object defaultValue) {
		super(new JCheckBox());
		this.defaultValue = defaultValue;
	}

	@Override public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Only null is replaced; any other value, even one that is not a Boolean, goes on
		// unchanged.
		return super.getTableCellEditorComponent(table, value != null ? value : defaultValue, isSelected, row, column);
	}
}
