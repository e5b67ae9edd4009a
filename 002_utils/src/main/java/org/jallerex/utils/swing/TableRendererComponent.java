package org.jallerex.utils.swing;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * A component that shows one table cell; init hands it the cell before text and icon are set.
 */
public interface TableRendererComponent {
	void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
	void setText(String value);
	String getText();
	void setIcon(Icon icon);
	void setFont(Font font);
	Font getFont();
	void setToolTipText(String text);
}
