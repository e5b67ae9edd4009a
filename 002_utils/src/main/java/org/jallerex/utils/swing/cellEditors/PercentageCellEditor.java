/*
 * Turns the edited text into a Percentage; any RuntimeException from Percentage.valueOf keeps the
 * editor open with a red border.
 */
package org.jallerex.utils.swing.cellEditors;

import javax.swing.JTextField;

import org.jallerex.utils.lang.Percentage;

@SuppressWarnings("serial")
public class PercentageCellEditor extends CheckedCellEditor {
	public PercentageCellEditor(JTextField field) { super(field); }
	/**
	 * "50%" and "0.5" both give one half.
	 */
	@Override protected Percentage convertValue(String value) {
		return Percentage.valueOf(value);
	}
}
