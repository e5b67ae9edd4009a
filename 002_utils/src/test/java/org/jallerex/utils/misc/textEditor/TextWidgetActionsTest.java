/*
 * Drives TextWidgetActions on a TextWidget. The find dialog is filled and confirmed from a Swing
 * timer while the find action runs. Typed keys are delivered straight to the widget's key
 * listeners. The test then checks that typing replaces the found selection, that undo and redo
 * menu items show and reverse the typing step, and that a non-editable widget disables undo and
 * ignores typing.
 */
package org.jallerex.utils.misc.textEditor;

import static org.jallerex.utils.swing.GuiTestUtils.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.swing.HistoryTextField;
import org.jallerex.utils.swing.MyCheckBox;
import org.jallerex.utils.swing.MyMenu;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TextWidgetActionsTest {

	private static void type(TextWidget w, char c) {
		// Calls the listeners directly with a KEY_TYPED event, without going through the event
		// queue.
		for (KeyListener l : w.getKeyListeners()) l.keyTyped(new KeyEvent(w, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	public void findsFromDialogAndUndoesTyping(@TempDir Path dir) throws Exception {
		new OptionsCache(dir.resolve("options.xml").toString(), false);
		final TextWidget w = new TextWidget();
		w.setText("One word\nsword and word\nWORD");
		final TextWidgetActions actions = new TextWidgetActions(w);
		// fills the find dialog once it shows: whole words only, then OK
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					timer.stop();
					JDialog dialog = (JDialog) window;
					find(dialog, HistoryTextField.class).setText("word");
					find(dialog, MyCheckBox.class).setSelected(true);
					dialog.getRootPane().getDefaultButton().doClick();
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(() -> actions.createFindAction().actionPerformed(null));
		// the found word is selected, so typing replaces it
		type(w, 'X');
		assertEquals("One X\nsword and word\nWORD", w.getModel().getText());
		actions.createFindNextAction().actionPerformed(null);
		type(w, 'Y');
		assertEquals("One X\nsword and Y\nWORD", w.getModel().getText());

		JMenuItem undo = actions.createUndoItem(), redo = actions.createRedoItem();
		// The item's text and enabled state are read only after refreshItems updates them.
		MyMenu.refreshItems(undo);
		assertEquals("Undo Typing", undo.getText());
		undo.doClick();
		// Undo takes back only the typed "Y"; the removal of the found word stays as a separate
		// step.
		assertEquals("One X\nsword and \nWORD", w.getModel().getText());
		MyMenu.refreshItems(redo);
		assertEquals("Redo Typing", redo.getText());
		redo.doClick();
		assertEquals("One X\nsword and Y\nWORD", w.getModel().getText());

		w.setEditable(false);
		MyMenu.refreshItems(undo);
		assertFalse(undo.isEnabled());
		type(w, 'Z');
		assertEquals("One X\nsword and Y\nWORD", w.getModel().getText());
	}
}
