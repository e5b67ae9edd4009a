/*
 * Checks a table cell editor backed by a hint list. A hint picked with the keyboard is expected to
 * be committed into the cell and also to become the editor's value, while a later edit commits
 * whatever text was typed. A null cell value starts the edit with empty text.
 */
package org.jallerex.utils.gui.hintList;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HintTableEditorTest {

	/**
	 * Calls the key listeners directly instead of posting the event, so they run at once on the
	 * calling thread.
	 */
	static void press(HintTextField field, int key) {
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : field.getKeyListeners())
			l.keyPressed(e);
	}

	@Test
	void aHintPickedWithDownAndEnterCommitsTheCellAndTheNextEditKeepsItsTypedText() throws Exception {
		HintListComponent hints = new HintListComponent() {
			@Override
			protected ListModel getModel(String text) {
				// Hints are filtered by the typed text, so "ap" leaves apple and apricot.
				return getModel(List.of("apple", "apricot", "banana"), text);
			}
		};
		HintTableEditor editor = new HintTableEditor(hints);
		JTable table = new JTable(new Object[][] { { "old" }, { "x" } }, new Object[] { "fruit" });
		table.setDefaultEditor(Object.class, editor);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(table);
			frame.pack();
			frame.setVisible(true);
			table.editCellAt(0, 0);
			editor.setText("ap");
			// The key presses happen in a later event-thread call, after the dropped list has been
			// set up.
			editor.drop();
		});
		SwingUtilities.invokeAndWait(() -> {
			// One Down followed by Enter is expected to land on apricot and stop the edit.
			press(editor, KeyEvent.VK_DOWN);
			press(editor, KeyEvent.VK_ENTER);
		});
		assertEquals("apricot", table.getValueAt(0, 0));
		assertEquals("apricot", editor.getValue());

		SwingUtilities.invokeAndWait(() -> {
			// The second row's edit uses typed text without touching the hints, and stopping the
			// edit must store that text.
			table.editCellAt(1, 0);
			editor.setText("typed");
			editor.stopCellEditing();
			frame.dispose();
		});
		assertEquals("typed", table.getValueAt(1, 0));
	}

	@Test
	void aNullCellStartsAnEmptyEdit() {
		HintTableEditor editor = new HintTableEditor();
		editor.setText("old");
		editor.getTableCellEditorComponent(new JTable(1, 1), null, false, 0, 0);
		assertEquals("", editor.getText());
	}
}
