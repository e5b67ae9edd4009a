/*
 * Draws and edits a TextEditorModel as a grid of fixed-width cells: character x of line y sits at
 * column x after an optional line-number gutter, in row y. Mouse and key listeners move the caret
 * and anchor through moveCaret, which clamps to a place that exists and scrolls it into view.
 * Edits go through type and deleteSelection into the model, whose textAdded and textRemoved calls
 * back here to relayout and repaint. The caret and anchor are the only editing state, and setModel
 * resets both.
 */
package org.jallerex.utils.misc.textEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JComponent;

import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.swing.undo.UndoManager;

/**
 * Shows a TextEditorModel in a monospaced font, each run in its attribute's colour and style, with
 * optional line numbers, a caret and a selection. When editable, typing, Enter, Backspace and
 * Delete edit the model, and undo and redo go through the model's UndoManager. Line i occupies
 * the rows from i*getCharHeight() below the top inset.
 */
@SuppressWarnings("serial")
public class TextWidget extends JComponent implements TextEditorModelListener {
	/**
	 * Paints over the text, in the widget's coordinates.
	 */
	public interface Painter {
		void paint(Graphics2D g);
	}

	private static final Color SELECTION = new Color(0xb8, 0xcf, 0xe5);

	private TextEditorModel model;
	private boolean showLineNumbers;
	/**
	 * When false, typing, Enter, Backspace, Delete, undo and redo do nothing and no caret is
	 * drawn, while caret moves and selection still work.
	 */
	private boolean editable = true;
	private Painter postPainter;
	/**
	 * The selection runs from anchor to caret; there is none while anchor is null.
	 */
	private Caret caret = new Caret(0, 0), anchor;

	public TextWidget() {
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setBackground(Color.WHITE);
		setOpaque(true);
		setFocusable(true);
		setModel(new DefaultTextEditorModel());
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				// A press drops any anchor; the first drag event then sets the anchor to the
				// pressed place, so dragging selects from there.
				moveCaret(caretAt(e.getX(), e.getY()), false);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				moveCaret(caretAt(e.getX(), e.getY()), true);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// Only printable characters are typed: control characters below space (Tab among
				// them) and 127 (DEL) are skipped, as are Ctrl or Alt combinations, which stay
				// free for shortcuts.
				if (editable && c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127 && (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == 0) {
					type(String.valueOf(c));
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// With no lines every key is ignored and left unconsumed.
				if (model.getLineCount() == 0) return;
				boolean shift = e.isShiftDown();
				// The stored caret may point past the text after changes not made here, such as an
				// undo, and lineLength below would then read a line that is gone.
				caret = clamp(caret);
				int x = caret.getX(), y = caret.getY();
				switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT:
					// Left at column 0 wraps to the end of the previous line; at (0, 0) the caret
					// stays.
					moveCaret(x > 0 ? new Caret(x - 1, y) : y > 0 ? new Caret(lineLength(y - 1), y - 1) : caret, shift);
					break;
				case KeyEvent.VK_RIGHT:
					moveCaret(x < lineLength(y) ? new Caret(x + 1, y) : y < model.getLineCount() - 1 ? new Caret(0, y + 1) : caret, shift);
					break;
				case KeyEvent.VK_UP:
					moveCaret(new Caret(x, y - 1), shift);
					break;
				case KeyEvent.VK_DOWN:
					moveCaret(new Caret(x, y + 1), shift);
					break;
				case KeyEvent.VK_HOME:
					moveCaret(new Caret(0, y), shift);
					break;
				case KeyEvent.VK_END:
					moveCaret(new Caret(lineLength(y), y), shift);
					break;
				case KeyEvent.VK_ENTER:
					if (editable) type("\n");
					break;
				case KeyEvent.VK_BACK_SPACE:
					if (editable && !deleteSelection() && (x > 0 || y > 0)) {
						caret = x > 0 ? new Caret(x - 1, y) : new Caret(lineLength(y - 1), y - 1);
						model.deleteAfter(caret);
					}
					break;
				case KeyEvent.VK_DELETE:
					if (editable && !deleteSelection() && model.getLineCount() > 0) model.deleteAfter(caret);
					break;
				default:
					// Keys not handled here return before consume, so other listeners still get
					// them.
					return;
				}
				e.consume();
			}
		});
	}

	public TextEditorModel getModel() {
		return model;
	}

	/**
	 * Shows model, with the caret at its start.
	 */
	public void setModel(TextEditorModel model) {
		// Detaching keeps changes in the old model from repainting this widget.
		if (this.model != null) this.model.removeListener(this);
		this.model = model;
		model.addListener(this);
		caret = new Caret(0, 0);
		anchor = null;
		revalidate();
		repaint();
	}

	/**
	 * Shows text, any line ends, in a new DefaultTextEditorModel with an empty undo history.
	 */
	public void setText(String text) {
		DefaultTextEditorModel m = new DefaultTextEditorModel();
		m.insertMultiText(new Caret(0, 0), StringUtils.consolidateEndlines(text, "\n"));
		setModel(m);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		repaint();
	}

	public void setShowLineNumbers(boolean showLineNumbers) {
		this.showLineNumbers = showLineNumbers;
		revalidate();
		repaint();
	}

	public void setPostPainter(Painter postPainter) {
		this.postPainter = postPainter;
		repaint();
	}

	public int getCharHeight() {
		return getFontMetrics(getFont()).getHeight();
	}

	public int getCharWidth() {
		return getFontMetrics(getFont()).charWidth('m');
	}

	/**
	 * Length of the longest line, in characters.
	 */
	public int getMaxLineLength() {
		int max = 0;
		for (int i = 0; i < model.getLineCount(); i++) max = Math.max(max, lineLength(i));
		return max;
	}

	/**
	 * Whole lines that fit in the visible part of the widget.
	 */
	public int getVisibleLinesCount() {
		// Integer division leaves out a partly visible line.
		return getVisibleRect().height / getCharHeight();
	}

	/**
	 * Whole text columns that fit in the visible part, line numbers left out.
	 */
	public int getVisibleColumnsCount() {
		return Math.max(0, getVisibleRect().width / getCharWidth() - gutterColumns());
	}

	/**
	 * Selects the next occurrence, after the caret and then again from the start, of the text that
	 * FindPanel last stored, with its whole-words and case options.
	 * @return <code>false</code> if there is none
	 */
	public boolean findText() {
		String what = OptionsCache.get(FindPanel.class.getName() + ".what");
		// Without stored search text there is nothing to find.
		if (what == null || what.length() == 0) return false;
		boolean wholeWords = "true".equals(OptionsCache.get(FindPanel.class, "wwo"));
		boolean caseSensitive = "true".equals(OptionsCache.get(FindPanel.class, "cs"));
		if (!caseSensitive) what = what.toLowerCase();
		int lines = model.getLineCount();
		for (int i = 0; i <= lines; i++) {
			int y = (caret.getY() + i) % Math.max(1, lines);
			if (y >= lines) break;
			String text = model.getLine(y).getText();
			if (!caseSensitive) text = text.toLowerCase();
			// After a find the caret stands at the end of the match, so the next call starts past
			// it.
			int x = i == 0 ? caret.getX() : 0;
			while ((x = text.indexOf(what, x)) != -1) {
				int end = x + what.length();
				// For whole words the characters on both sides must not be letters or digits:
				// "cat" matches in "a cat." but not in "cats".
				if (!wholeWords || ((x == 0 || !Character.isLetterOrDigit(text.charAt(x - 1))) && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end))))) {
					anchor = new Caret(x, y);
					caret = new Caret(end, y);
					scrollToCaret();
					repaint();
					return true;
				}
				// Moving on by one character after a rejected match also tries overlapping
				// occurrences.
				x++;
			}
		}
		return false;
	}

	public void undo() {
		if (canUndo()) getUndoManager().undo();
	}

	public void redo() {
		if (canRedo()) getUndoManager().redo();
	}

	public boolean canUndo() {
		// Only a DefaultTextEditorModel supplies an UndoManager; with any other model undo and
		// redo are unavailable.
		return editable && getUndoManager() != null && getUndoManager().canUndo();
	}

	public boolean canRedo() {
		return editable && getUndoManager() != null && getUndoManager().canRedo();
	}

	public String getUndoDisplayName(Locale locale) {
		return getUndoManager() != null ? getUndoManager().getUndoDisplayName(locale) : null;
	}

	public String getRedoDisplayName(Locale locale) {
		return getUndoManager() != null ? getUndoManager().getRedoDisplayName(locale) : null;
	}

	private UndoManager getUndoManager() {
		return model instanceof DefaultTextEditorModel ? ((DefaultTextEditorModel) model).getUndoManager() : null;
	}

	@Override
	public void textAdded(Caret from, Caret to) {
		// An edit may change the line count or the longest line, so the preferred size is computed
		// again.
		revalidate();
		repaint();
	}

	@Override
	public void textRemoved(Caret caret, int length, boolean multiLine) {
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		Insets i = getInsets();
		// One extra column leaves room for the caret after the longest line, and an empty model
		// still gets one line of height.
		return new Dimension(i.left + i.right + (gutterColumns() + getMaxLineLength() + 1) * getCharWidth(),
			i.top + i.bottom + Math.max(1, model.getLineCount()) * getCharHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		Insets in = getInsets();
		FontMetrics fm = getFontMetrics(getFont());
		int h = getCharHeight(), w = getCharWidth(), left = in.left + gutterColumns() * w;
		// Only lines that meet the clip are drawn. With no lines, last is -1 and the loop does not
		// run.
		int first = Math.max(0, (clip.y - in.top) / h), last = Math.min(model.getLineCount() - 1, (clip.y + clip.height - in.top) / h);
		// from is the earlier of anchor and caret, and null when nothing is selected.
		Caret from = anchor == null || anchor.isBefore(caret) ? anchor : caret, to = from == anchor ? caret : anchor;
		for (int y = first; y <= last; y++) {
			int top = in.top + y * h, base = top + fm.getAscent();
			if (showLineNumbers) {
				g.setColor(Color.GRAY);
				g.setFont(getFont());
				String n = String.valueOf(y + 1);
				// Line numbers end one blank column before the text.
				g.drawString(n, left - (n.length() + 1) * w, base);
			}
			ILine line = model.getLine(y);
			String text = line.getText();
			if (from != null && from.getY() <= y && y <= to.getY()) {
				// Where the selection goes on to the next line, the highlight runs one cell past
				// the text to show the line end as selected.
				int x1 = y == from.getY() ? from.getX() : 0, x2 = y == to.getY() ? to.getX() : text.length() + 1;
				g.setColor(SELECTION);
				g.fillRect(left + x1 * w, top, (x2 - x1) * w, h);
			}
			// Runs of one attribute are drawn together.
			for (int x = 0; x < text.length();) {
				Attribute a = line.getAttribute(x);
				int e = x + 1;
				while (e < text.length() && line.getAttribute(e) == a) e++;
				int style = (a.getFlags().contains(AttributeFlag.bold) ? Font.BOLD : 0) | (a.getFlags().contains(AttributeFlag.italic) ? Font.ITALIC : 0);
				g.setFont(getFont().deriveFont(style));
				g.setColor(a.getColor());
				// Each character is drawn in its own cell, so bold or italic glyphs cannot move
				// the columns off the grid that the caret and mouse use.
				for (int i = x; i < e; i++) g.drawString(text.substring(i, i + 1), left + i * w, base);
				if (a.getFlags().contains(AttributeFlag.underline)) g.drawLine(left + x * w, base + 1, left + e * w - 1, base + 1);
				x = e;
			}
		}
		if (editable && hasFocus()) {
			// Only the drawn position is clamped; the stored caret stays as it is.
			Caret c = clamp(caret);
			g.setColor(Color.BLACK);
			g.fillRect(left + c.getX() * w, in.top + c.getY() * h, 1, h);
		}
		// postPainter runs last, so it draws over the text, selection and caret.
		if (postPainter != null) postPainter.paint(g2);
	}

	private int gutterColumns() {
		// The digits of the line count plus two: 120 lines give 5 columns, a blank one on each
		// side of the number.
		return showLineNumbers ? String.valueOf(model.getLineCount()).length() + 2 : 0;
	}

	private int lineLength(int y) {
		return model.getLine(y).getText().length();
	}

	/**
	 * The nearest place that exists in the model.
	 */
	private Caret clamp(Caret c) {
		int y = Math.max(0, Math.min(c.getY(), model.getLineCount() - 1));
		// With no lines y is 0, and x is forced to 0 as well.
		return new Caret(model.getLineCount() == 0 ? 0 : Math.max(0, Math.min(c.getX(), lineLength(y))), y);
	}

	private Caret caretAt(int px, int py) {
		Insets in = getInsets();
		int w = getCharWidth();
		// Adding half a cell rounds to the nearest boundary, so a click on the right half of a
		// character puts the caret after it.
		return clamp(new Caret((px - in.left - gutterColumns() * w + w / 2) / w, (py - in.top) / getCharHeight()));
	}

	private void moveCaret(Caret c, boolean select) {
		// The anchor is set only on the first selecting move, so extending a selection keeps its
		// start; a plain move drops it.
		if (select && anchor == null) anchor = caret;
		else if (!select) anchor = null;
		caret = clamp(c);
		scrollToCaret();
		repaint();
	}

	private void scrollToCaret() {
		Insets in = getInsets();
		int w = getCharWidth();
		scrollRectToVisible(new Rectangle(in.left + (gutterColumns() + caret.getX()) * w, in.top + caret.getY() * getCharHeight(), w, getCharHeight()));
	}

	/**
	 * Removes the selected text.
	 * @return <code>false</code> if nothing was selected
	 */
	private boolean deleteSelection() {
		// An empty selection is cleared and reported as nothing, so Backspace and Delete then
		// remove a single character.
		if (anchor == null || anchor.equals(caret)) {
			anchor = null;
			return false;
		}
		// The earlier end is taken before the deletion, because the caret must go to where the
		// removed text began.
		Caret from = anchor.isBefore(caret) ? anchor : caret;
		model.deleteText(anchor, caret);
		caret = from;
		anchor = null;
		return true;
	}

	/**
	 * Replaces the selection with text and puts the caret after it.
	 */
	private void type(String text) {
		deleteSelection();
		// Clamped again because the deletion above may have shortened the text.
		caret = clamp(caret);
		model.insertText(caret, text);
		// type only receives one character or a single line end, so the caret either advances by
		// the text's length or moves to the start of the next line; the repaint comes from the
		// model's textAdded call.
		caret = text.equals("\n") ? new Caret(0, caret.getY() + 1) : new Caret(caret.getX() + text.length(), caret.getY());
		scrollToCaret();
	}
}
