package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class TableUtils {
	/**
	 * Depth-first over the whole component tree, so every table's edit in progress is ended and
	 * its value reaches the model.
	 */
	public static void releaseEditors(Container container) {
		for (int i = 0; i < container.getComponentCount(); ++i) {
			final Component comp = container.getComponent(i);
			if (comp instanceof Container)
				releaseEditors((Container) comp);
			if (comp instanceof JTable)
				releaseEditor((JTable) comp);
		}
	}

	/**
	 * Stops the table's edit; an edit whose value the editor refuses is cancelled.
	 */
	public static void releaseEditor(JTable table) {
		final TableCellEditor editor = table.getCellEditor();
		if (editor != null && !editor.stopCellEditing())
			editor.cancelCellEditing();
	}

	/**
	 * Sets minimum, preferred and maximum width of the column at the given model index, so it
	 * neither stretches nor shrinks with the table.
	 */
	public static void setFixedWidth(JTable table, int column, int width) {
		TableColumn c = table.getColumnModel().getColumn(table.convertColumnIndexToView(column));
		c.setMinWidth(width);
		c.setMaxWidth(width);
		c.setPreferredWidth(width);
	}
}
