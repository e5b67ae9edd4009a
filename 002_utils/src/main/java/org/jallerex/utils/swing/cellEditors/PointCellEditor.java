/*
 * Parses two comma-separated numbers into a Point and shows a Point as that same text when editing
 * starts.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.jallerex.utils.geom.geom2d.Point;

/**
 * Edits a Point as the text PointCellRenderer shows, "x, y".
 */
@SuppressWarnings("serial")
public class PointCellEditor extends CheckedCellEditor {
	public PointCellEditor(JTextField field) { super(field); }

	@Override protected Point convertValue(String value) {
		// "3, 4.5" gives x 3 and y 4.5; "3" or "1,2,3" fails the count check and "a, 4" fails
		// parseDouble, both keeping the editor open.
		String[] xy = value.split(",");
		if (xy.length != 2) throw new IllegalArgumentException(value);
		return new Point(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()));
	}

	@Override public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Other values pass unchanged.
		if (value instanceof Point) value = PointCellRenderer.getPointText((Point) value);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
