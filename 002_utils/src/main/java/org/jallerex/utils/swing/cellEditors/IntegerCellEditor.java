/*
 * Integer.valueOf takes only an optional sign and digits, so "1.5" or "2147483648" keeps the
 * editor open.
 */
package org.jallerex.utils.swing.cellEditors;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class IntegerCellEditor extends CheckedCellEditor {
	public IntegerCellEditor(JTextField field) { super(field); }
	@Override protected Integer convertValue(String value) {
		return Integer.valueOf(value);
	}
}
