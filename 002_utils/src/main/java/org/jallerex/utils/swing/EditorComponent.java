package org.jallerex.utils.swing;

import java.awt.Font;

import javax.swing.JTable;

/**
 * A component that edits one table cell; getEditorValue is what the editor hands to the model.
 */
public interface EditorComponent {
	void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
	void setText(String value);
	void setFont(Font font);
	Object getEditorValue();
}
