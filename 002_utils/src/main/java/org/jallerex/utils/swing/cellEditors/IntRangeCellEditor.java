/*
 * Cell editor that turns the typed text into a ClosedIntRange with parseRange_2.
 */
package org.jallerex.utils.swing.cellEditors;

import javax.swing.JTextField;

import org.jallerex.utils.lang.ClosedIntRange;

@SuppressWarnings("serial")
public class IntRangeCellEditor extends CheckedCellEditor {
	public IntRangeCellEditor(JTextField field) { super(field); }
	@Override protected ClosedIntRange convertValue(String value) {
		return ClosedIntRange.parseRange_2(value);
	}
}
