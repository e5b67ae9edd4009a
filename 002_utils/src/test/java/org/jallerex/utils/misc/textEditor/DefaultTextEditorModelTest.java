/*
 * Exercises DefaultTextEditorModel through inserts, forward deletes, range deletes and whole-text
 * replacement, checking the text and the undo manager's steps after each. It also checks the
 * listener events for joining two lines, saving with a chosen line separator and charset, and
 * loading a file.
 */
package org.jallerex.utils.misc.textEditor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Locale;

import org.jallerex.utils.swing.undo.UndoManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DefaultTextEditorModelTest {

	@Test
	public void editsUndoesRedoesAndSaves(@TempDir Path dir) throws Exception {
		DefaultTextEditorModel m = new DefaultTextEditorModel();
		UndoManager undo = m.getUndoManager();
		// A Caret takes the column first, then the line: (5, 0) is just after "hello".
		m.insertText(new Caret(0, 0), "hello\nworld");
		// typed characters merge into one step
		m.insertText(new Caret(5, 0), "x");
		m.insertText(new Caret(6, 0), "y");
		assertEquals("helloxy\nworld", m.getText());
		assertEquals("Typing", undo.getUndoDisplayName(Locale.ENGLISH));
		undo.undo();
		assertEquals("hello\nworld", m.getText());
		undo.redo();
		assertEquals("helloxy\nworld", m.getText());
		// forward deletes merge too, and joining lines is one more step
		m.deleteAfter(new Caret(0, 1));
		m.deleteAfter(new Caret(0, 1));
		// Deleting after the end of "helloxy" joins the two lines and is undone on its own.
		m.deleteAfter(new Caret(7, 0));
		assertEquals("helloxyrld", m.getText());
		undo.undo();
		assertEquals("helloxy\nrld", m.getText());
		undo.undo();
		assertEquals("helloxy\nworld", m.getText());
		m.deleteText(new Caret(3, 1), new Caret(2, 0));
		assertEquals("held", m.getText());
		assertEquals("Delete Text", undo.getUndoDisplayName(Locale.ENGLISH));
		// A new edit clears the redo history.
		assertFalse(undo.canRedo());
		m.replaceAll("Replace", "a\nb\nc");
		assertEquals("a\nb\nc", m.getText());
		assertEquals("b\nc", m.getAsText(new Caret(1, 2), new Caret(0, 1)));
		undo.undo();
		assertEquals("held", m.getText());
		// Replacing with an empty text is still an undoable step.
		m.replaceAll("Clear", "");
		assertEquals("", m.getText());
		undo.undo();
		assertEquals("held", m.getText());

		File f = dir.resolve("t.txt").toFile();
		m.replaceAll("Replace", "\u010dau\nsv\u011bte");
		m.save(f, "\r\n", Charset.forName("windows-1250"));
		// In windows-1250, č is 0xE8 and ě is 0xEC, and each line break is written as "\r\n".
		assertArrayEquals(new byte[] { (byte) 0xe8, 'a', 'u', '\r', '\n', 's', 'v', (byte) 0xec, 't', 'e' }, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void joiningLinesNotifiesOnce() {
		DefaultTextEditorModel m = new DefaultTextEditorModel();
		m.insertText(new Caret(0, 0), "ab\ncd");
		final ArrayList<String> events = new ArrayList<String>();
		m.addListener(new TextEditorModelListener() {
			public void textAdded(Caret from, Caret to) {
				events.add("added " + from + to);
			}

			public void textRemoved(Caret caret, int length, boolean multiLine) {
				events.add("removed " + caret + multiLine);
			}
		});
		m.deleteAfter(new Caret(2, 0));
		// The join is reported once, at (2, 0), as a multi-line removal.
		assertEquals("[removed [2, 0]true]", events.toString());
		m.getUndoManager().undo();
		// Undo reports the restored line break as added from (2, 0) to (0, 1).
		assertEquals("added [2, 0][0, 1]", events.get(1));
		assertEquals("ab\ncd", m.getText());
	}

	@Test
	public void loadReplacesLines(@TempDir Path dir) throws Exception {
		File f = dir.resolve("in.txt").toFile();
		Files.write(f.toPath(), "one\r\ntwo\r\n".getBytes("UTF-8"));
		DefaultTextEditorModel m = new DefaultTextEditorModel();
		m.load(f);
		// The second load replaces the first rather than appending; "\r\n" is read as one break
		// and the final one leaves no empty last line.
		m.load(f);
		assertEquals("one\ntwo", m.getText());
	}
}
