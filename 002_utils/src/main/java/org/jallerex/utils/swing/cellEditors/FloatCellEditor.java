/*
 * Parses the edited text as a Float; text Float.valueOf rejects keeps the editor open.
 */
package org.jallerex.utils.swing.cellEditors;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class FloatCellEditor extends CheckedCellEditor {
	public FloatCellEditor(JTextField field) { super(field); }
	@Override protected Float convertValue(String value) {
		return Float.valueOf(value);
	}
}
