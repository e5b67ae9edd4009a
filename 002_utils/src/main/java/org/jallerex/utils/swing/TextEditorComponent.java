package org.jallerex.utils.swing;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * The default cell editor component: a text field whose text is the edited value.
 */
public class TextEditorComponent extends JTextField implements EditorComponent {

	public TextEditorComponent() {
		setBorder(new LineBorder(Color.black));
	}

	public void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	}

	public Object getEditorValue() {
		return getText();
	}
}
