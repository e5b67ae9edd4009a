/*
 * Parses the edited text as a Double; text Double.valueOf rejects keeps the editor open.
 */
package org.jallerex.utils.swing.cellEditors;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DoubleCellEditor extends CheckedCellEditor {
	public DoubleCellEditor(JTextField field) { super(field); }
	@Override protected Double convertValue(String value) {
		return Double.valueOf(value);
	}
}
