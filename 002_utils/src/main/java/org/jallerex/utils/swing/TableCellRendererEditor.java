package org.jallerex.utils.swing;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Installed on a column as both its renderer and its editor.
 */
public interface TableCellRendererEditor extends TableCellRenderer, TableCellEditor {
}
