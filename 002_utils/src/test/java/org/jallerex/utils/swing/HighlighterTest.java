package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jallerex.utils.lang.IntRange;
import org.junit.jupiter.api.Test;

public class HighlighterTest {

	/**
	 * Colours "if" blue and a comment from '#' to the line end grey.
	 */
	static class KeywordHighlighter extends Highlighter {
		static final AttributeSet KEYWORD = attributeSet(Color.BLUE), COMMENT = attributeSet(Color.GRAY);

		KeywordHighlighter(FlowSyntaxHighlightingEditor editor, String text, Map<IntRange, AttributeSet> oldAttributes) {
			super(editor, text, oldAttributes);
		}

		@Override
		public void parse() {
			while (!end()) {
				int from = offset;
				if (follows('#')) {
					skipLine();
					addAttribute(from, offset, COMMENT);
				} else if (Character.isLetter(peek())) {
					while (!end() && Character.isLetter(peek())) skip();
					if (text.substring(from, offset).equals("if")) addAttribute(from, offset, KEYWORD);
				} else {
					skip();
				}
			}
		}
	}

	private static Color colorAt(StyledDocument doc, int offset) {
		return StyleConstants.getForeground(doc.getCharacterElement(offset).getAttributes());
	}

	@Test
	public void highlightsAgainAfterEdits() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				FlowSyntaxHighlightingEditor editor = new FlowSyntaxHighlightingEditor(KeywordHighlighter::new, true);
				StyledDocument doc = editor.getStyledDocument();
				editor.setText("if x #");
				editor.highlight();
				assertEquals(Color.BLUE, colorAt(doc, 0));
				assertNotEquals(Color.BLUE, colorAt(doc, 3));
				assertEquals(Color.GRAY, colorAt(doc, 5));
				// the old ranges lie before the new one, and the keyword that went is reset
				doc.remove(0, 3);
				doc.insertString(0, "ifx", null);
				editor.highlight();
				assertEquals(Color.BLACK, colorAt(doc, 0));
				assertEquals(Color.GRAY, colorAt(doc, 5));
				// a range equal to an old one past an old range that went is not applied again
				Highlighter again = new KeywordHighlighter(editor, editor.getText(), Map.of(new IntRange(0, 2), KeywordHighlighter.KEYWORD, new IntRange(5, 6), KeywordHighlighter.COMMENT));
				again.parse();
				assertTrue(again.commit().isEmpty());
				// more than 50 ranges are flushed while scanning
				editor.setText("if ".repeat(60));
				editor.highlight();
				assertEquals(Color.BLUE, colorAt(doc, 177));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
