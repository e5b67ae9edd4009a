package org.jallerex.utils.swing;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The default cell renderer component: an opaque label, so the cell colours set by the owning
 * renderer are painted.
 */
public class MyTableCellRenderer extends JLabel implements TableRendererComponent {

	/**
	 * owner is the renderer that fills in this label's text, icon, colours and border.
	 */
	public MyTableCellRenderer(TableCellRenderer owner) {
		setOpaque(true);
	}

	public void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Each cell starts from the table's font; the owner may replace it afterwards.
		setFont(table.getFont());
	}
}
