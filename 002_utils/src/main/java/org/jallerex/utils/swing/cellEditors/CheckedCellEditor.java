package org.jallerex.utils.swing.cellEditors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Text editor whose text becomes a value through convertValue when editing stops. Empty text gives
 * null. Text that convertValue refuses with an exception keeps the editor open with a red border.
 */
@SuppressWarnings("serial")
public abstract class CheckedCellEditor extends DefaultCellEditor {
	private Object value;

	public CheckedCellEditor(JTextField field) {
		super(field);
	}

	protected abstract Object convertValue(String value);

	@Override
	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		String text = field.getText().trim();
		try {
			value = text.length() == 0 ? null : convertValue(text);
		} catch (RuntimeException e) {
			field.setBorder(new LineBorder(Color.RED));
			return false;
		}
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JComponent c = (JComponent) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		c.setBorder(new LineBorder(Color.BLACK));
		return c;
	}
}
