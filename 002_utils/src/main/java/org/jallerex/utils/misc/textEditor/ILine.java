package org.jallerex.utils.misc.textEditor;

import org.jallerex.utils.lang.IntRange;

/**
 * One line of a TextEditorModel, without its line end.
 */
public interface ILine {
	String getText();

	void insertText(int x, String text);

	/**
	 * Removes the characters from range.getFrom() up to, not including, range.getTo().
	 */
	void delete(IntRange range);

	/**
	 * The attribute the character at x is painted with.
	 */
	Attribute getAttribute(int x);
}
