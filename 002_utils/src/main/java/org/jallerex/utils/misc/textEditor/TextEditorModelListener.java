package org.jallerex.utils.misc.textEditor;

/**
 * Told of every change of a TextEditorModel, after it is made.
 */
public interface TextEditorModelListener {
	/**
	 * The text now standing from from up to to was inserted.
	 */
	void textAdded(Caret from, Caret to);

	/**
	 * Text was removed at caret; multiLine is true when lines after the caret's one may have moved
	 * or changed too.
	 */
	void textRemoved(Caret caret, int length, boolean multiLine);
}
