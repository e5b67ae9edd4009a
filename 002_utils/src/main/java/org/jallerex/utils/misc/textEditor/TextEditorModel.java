package org.jallerex.utils.misc.textEditor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Text held as lines, edited at carets, shown by a TextWidget.
 */
public interface TextEditorModel {
	int getLineCount();

	ILine getLine(int line);

	/**
	 * Inserts text, which may hold \n line ends, at caret.
	 */
	void insertText(Caret caret, String text);

	void addListener(TextEditorModelListener listener);

	void removeListener(TextEditorModelListener listener);

	/**
	 * Deletes the character after caret, joining the next line at a line end.
	 */
	void deleteAfter(Caret caret);

	void deleteText(Caret from, Caret to);

	/**
	 * The text between the carets, lines joined with \n.
	 */
	String getAsText(Caret from, Caret to);

	/**
	 * The whole text, lines joined with \n.
	 */
	String getText();

	/**
	 * Writes the lines with eol between them, in charset.
	 */
	void save(File file, String eol, Charset charset) throws IOException;
}
