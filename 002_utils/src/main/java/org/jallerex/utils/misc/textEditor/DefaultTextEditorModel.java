/*
 * Holds editable text as a list of lines and records each public edit in an UndoManager before
 * applying it. It then notifies listeners of the range that was added or removed. The public
 * insertText, deleteText and deleteAfter methods build an undo record and call the matching *Impl
 * method. The records' undo and redo call those same Impl methods directly, so they are not
 * recorded again. A caret is (x column, y line). Line breaks are not stored: getText and getAsText
 * join lines with "\n", and addToCaret counts each break as one character. load replaces the
 * content without recording undo or notifying listeners.
 */
package org.jallerex.utils.misc.textEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.IntRange;
import org.jallerex.utils.lang.NotImplementedException;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.swing.undo.AbstractUndoRecord;
import org.jallerex.utils.swing.undo.UndoManager;
import org.jallerex.utils.swing.undo.UndoRecord;

public class DefaultTextEditorModel implements TextEditorModel {
	/**
	 * One entry per line; no entry contains a newline.
	 */
	private ArrayList<ILine> lines = new ArrayList<ILine>();

	public int getLineCount() {
		return lines.size();
	}

	public ILine getLine(int line) {
		return lines.get(line);
	}

	public void load(File f) throws IOException {
		String text = IOUtils.loadTextFile(f);
		// All line endings are turned into "\n" before the split. String.split drops trailing
		// empty pieces, so blank lines at the end of the file are lost, while empty text still
		// yields one empty line.
		String[] lines = StringUtils.consolidateEndlines(text, "\n").split("\n");
		this.lines.clear();
		this.lines.ensureCapacity(lines.length);
		for (String line : lines) {
			this.lines.add(new Line(line));
		}
	}

	private UndoManager undoManager = new UndoManager(null);

	/**
	 * Records a forward delete at one caret; consecutive records of this kind can merge into one.
	 */
	private class DeleteAfterAction extends AbstractUndoRecord {
		private String text;
		protected Caret caret;

		public DeleteAfterAction(Caret caret) {
			this.caret = caret;
			// Captures the character before it is removed, so this must be built before
			// deleteAfterImpl runs.
			text = String.valueOf(getLine(caret.getY()).getText().charAt(caret.getX()));
		}

		@Override
		public String getDisplayName(Locale locale) {
			return "Delete Text";
		}

		/**
		 * If both carets are equal, the other record's text is appended. If this caret lies just
		 * past the other record's text, that text is prepended and the start moves back; for
		 * example, "ab" at x=2 and then "c" at x=4 merge into "abc" at x=2.
		 */
		@Override
		public boolean mergeWith(UndoRecord record) {
			if (record instanceof DeleteAfterAction) {
				DeleteAfterAction ta = (DeleteAfterAction) record;
				if (ta.caret.getY() == caret.getY()) {
					if (caret.getX() == ta.caret.getX()) {
						text += ta.text;
						return true;
					} else if (caret.getX() == ta.caret.getX() + ta.text.length()) {
						text = ta.text + text;
						caret = ta.caret;
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void undo() {
			insertTextImpl(caret, text);
		}

		@Override
		public void redo() {
			deleteAfterImpl(caret, text.length());
		}
	}

	private class DeleteTextAction extends AbstractUndoRecord {
		private String text;
		protected Caret from, to;

		/**
		 * The text is captured with getAsText before the deletion, so this must be built before
		 * deleteTextImpl runs.
		 */
		public DeleteTextAction(Caret from, Caret to) {
			this.from = from;
			this.to = to;
			text = getAsText(from, to);
		}

		@Override
		public String getDisplayName(Locale locale) {
			return "Delete Text";
		}

		@Override
		public void undo() {
			insertTextImpl(from, text);
		}

		@Override
		public void redo() {
			deleteTextImpl(from, to);
		}
	}

	private class InsertTextAction extends AbstractUndoRecord {
		protected String text;
		protected Caret caret;

		public InsertTextAction(Caret caret, String text) {
			this.caret = caret;
			this.text = text;
		}

		@Override
		public String getDisplayName(Locale locale) {
			return "Insert Text";
		}

		@Override
		public void undo() {
			if (text.length() > 0) {
				// The end caret is found by walking text.length() characters forward, and each
				// inserted line break counts as one.
				deleteTextImpl(caret, addToCaret(caret, text.length()));
			}
		}

		@Override
		public void redo() {
			insertTextImpl(caret, text);
		}
	}

	private class TypeAction extends InsertTextAction {
		public TypeAction(Caret caret, String text) {
			super(caret, text);
		}

		@Override
		public boolean mergeWith(UndoRecord record) {
			if (record instanceof TypeAction) {
				TypeAction ta = (TypeAction) record;
				// Merges only when the other record starts right where this text ends on the same
				// line; for example, "a" at x=5 and then "b" at x=6 become "ab" at x=5.
				if (ta.caret.getY() == caret.getY() && caret.getX() + text.length() == ta.caret.getX()) {
					text += ta.text;
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDisplayName(Locale locale) {
			return "Typing";
		}
	}

	@Override
	public void insertText(Caret caret, String text) {
		// A single character of class content becomes a mergeable TypeAction, so a run of typed
		// characters undoes as one step; any other text gets its own record.
		InsertTextAction action = text.length() == 1 && StringUtils.getCharClass(text.charAt(0)) == StringUtils.CharClass.content ? new TypeAction(caret, text) : new InsertTextAction(caret, text);
		undoManager.add(action);
		insertTextImpl(caret, text);
	}

	@Override
	public void deleteText(Caret from, Caret to) {
		// An empty range records nothing and changes nothing.
		if (from.equals(to)) {
			return;
		}
		// The record is stored with from before to, while deleteTextImpl does its own ordering.
		undoManager.add(new DeleteTextAction(from.isBefore(to) ? from : to, from.isBefore(to) ? to : from));
		deleteTextImpl(from, to);
	}

	public void replaceAll(String actionName, String text) {
		// The deletion and the insertion form one undo group, so one undo restores the old text.
		undoManager.startUndoGroup(actionName);
		if (getLineCount() > 0) {
			// The end caret sits after the last character of the last line, which selects the
			// whole document.
			deleteText(new Caret(0, 0), new Caret(getLine(getLineCount() - 1).getText().length(), getLineCount() - 1));
		}
		insertText(new Caret(0, 0), text);
		undoManager.endUndoGroup();
	}

	/**
	 * Moves only forward; a delta of zero or less throws NotImplementedException. For example,
	 * with lines "ab" and "cd", caret (1,0) and delta 3, x becomes 2, the line break moves the
	 * caret to (0,1), and the result is (1,1).
	 */
	public Caret addToCaret(Caret caret, int delta) {
		int x = caret.getX(), y = caret.getY();
		if (delta > 0) {
			while (delta > 0) {
				String l = getLine(y).getText();
				while (delta > 0 && x < l.length()) {
					x++;
					delta--;
				}
				// crossing a line end counts as one character
				if (delta > 0) {
					delta--;
					x = 0;
					y++;
				}
			}
			return new Caret(x, y);
		}
		throw new NotImplementedException();
	}

	private void insertTextImpl(Caret caret, String text) {
		if (text.indexOf('\n') == -1) {
			insertSingleText(caret, text);
		} else {
			insertMultiText(caret, text);
		}
	}

	public void insertSingleText(Caret caret, String text) {
		ILine line;
		// An empty model gets one new line, so that inserting at (0,0) has a target.
		if (getLineCount() == 0) {
			line = new Line("");
			lines.add(line);
		} else {
			line = getLine(caret.getY());
		}
		line.insertText(caret.getX(), text);
		for (TextEditorModelListener l : listeners) {
			l.textAdded(caret, new Caret(caret.getX() + text.length(), caret.getY()));
		}
	}

	public void insertMultiText(Caret caret, String text) {
		// A limit of -1 keeps trailing empty pieces, so "x\n" gives two pieces and starts a new
		// line.
		String[] tLines = text.split("\n", -1);
		ILine firstLine = lines.size() > 0 ? getLine(caret.getY()) : null;
		int lastX = tLines[tLines.length - 1].length();
		if (firstLine != null) {
			int i = tLines.length - 1;
			String s = tLines[i];
			tLines[i] = s + firstLine.getText().substring(caret.getX());
		}
		ArrayList<ILine> newLines = new ArrayList<ILine>();
		if (firstLine == null) {
			lines.add(new Line(tLines[0]));
		} else {
			// Removes everything from the caret to the end of the line before the first piece is
			// inserted there.
			firstLine.delete(new IntRange(caret.getX(), caret.getX() + firstLine.getText().substring(caret.getX()).length()));
			firstLine.insertText(caret.getX(), tLines[0]);
		}
		for (int i = 1; i < tLines.length; i++) {
			newLines.add(new Line(tLines[i]));
		}
		lines.addAll(caret.getY() + 1, newLines);
		for (TextEditorModelListener l : listeners) {
			// lastX is taken before the tail is appended, so the end caret points just past the
			// inserted text and not past the moved tail.
			l.textAdded(caret, new Caret(lastX, caret.getY() + tLines.length - 1));
		}
	}

	private ArrayList<TextEditorModelListener> listeners = new ArrayList<TextEditorModelListener>();

	@Override
	public void addListener(TextEditorModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(TextEditorModelListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void deleteAfter(Caret caret) {
		// At the end of a line, the following line break is removed through deleteText, which
		// joins the next line onto this one; at the end of the last line, nothing happens.
		ILine line = getLine(caret.getY());
		if (caret.getX() == line.getText().length()) {
			if (caret.getY() < lines.size() - 1) {
				deleteText(caret, new Caret(0, caret.getY() + 1));
			}
		} else {
			undoManager.add(new DeleteAfterAction(caret));
			deleteAfterImpl(caret, 1);
		}
	}

	private void deleteAfterImpl(Caret caret, int length) {
		ILine line = getLine(caret.getY());
		line.delete(new IntRange(caret.getX(), caret.getX() + length));
		for (TextEditorModelListener l : listeners) {
			l.textRemoved(caret, 0, true);
		}
	}

	private void deleteTextImpl(Caret from, Caret to) {
		if (to.equals(from)) {
			return;
		}
		// Puts the carets in document order, so callers may pass the range in either direction.
		if (to.isBefore(from)) {
			Caret x = to;
			to = from;
			from = x;
		}
		if (from.getY() == to.getY()) {
			ILine line = getLine(from.getY());
			IntRange r = new IntRange(from.getX(), to.getX());
			line.delete(r);
			for (TextEditorModelListener l : listeners) {
				l.textRemoved(from, 0, false);
			}
			return;
		}
		// The tail of the last line is saved before lines from+1 through to are removed in one
		// subList clear.
		String remaining = lines.get(to.getY()).getText().substring(to.getX());
		lines.subList(from.getY() + 1, to.getY() + 1).clear();
		ILine line = lines.get(from.getY());
		line.delete(new IntRange(from.getX(), line.getText().length()));
		if (remaining.length() > 0) {
			// The saved tail is appended to the first line, which joins the two ends of the range.
			line.insertText(line.getText().length(), remaining);
		}
		for (TextEditorModelListener l : listeners) {
			l.textRemoved(from, 0, true);
		}
	}

	@Override
	public String getAsText(Caret from, Caret to) {
		StringBuilder b = new StringBuilder();
		// Puts the carets in document order, so the range can be given in either direction; lines
		// inside it are joined with "\n".
		if (to.isBefore(from)) {
			Caret x = to;
			to = from;
			from = x;
		}
		if (from.getY() != to.getY()) {
			b.append(getLine(from.getY()).getText().substring(from.getX()));
			for (int i = from.getY() + 1; i < to.getY(); i++) {
				b.append("\n").append(getLine(i).getText());
			}
			b.append("\n").append(getLine(to.getY()).getText().substring(0, to.getX()));
		} else {
			b.append(getLine(from.getY()).getText().substring(from.getX(), to.getX()));
		}
		return b.toString();
	}

	@Override
	public String getText() {
		StringBuilder b = new StringBuilder();
		for (ILine l : lines) {
			b.append(l.getText()).append('\n');
		}
		// Each line is followed by "\n", and removeTail then strips the trailing separator.
		return StringUtils.removeTail(b.toString(), "\n");
	}

	@Override
	public void save(File file, String eol, Charset charset) throws IOException {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), charset);
			int c = 0;
			for (ILine line : lines) {
				writer.write(line.getText());
				// eol is written only between lines, so the file ends without a trailing line
				// break.
				if ((c++) != lines.size() - 1) {
					writer.write(eol);
				}
			}
		} finally {
			if (writer != null) {
				// Closes the writer even when a write fails.
				writer.close();
			}
		}
	}

	/**
	 * Exposes the shared manager so that callers can drive undo and redo.
	 */
	public UndoManager getUndoManager() {
		return undoManager;
	}
}
