package org.jallerex.utils.swing;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;

import org.jallerex.utils.lang.IntRange;

/**
 * Text pane coloured by a Highlighter. After each edit a fresh highlighter from the factory scans
 * the whole text; only the ranges whose attributes differ from the previous pass are applied, and
 * ranges of the previous pass that are gone get the basic attributes back. In incremental mode the
 * highlighter flushes what it has found every 50 ranges, so a long text colours while it is
 * scanned.
 */
@SuppressWarnings("serial")
public class FlowSyntaxHighlightingEditor extends JTextPane {
	public interface HighlighterFactory {
		Highlighter create(FlowSyntaxHighlightingEditor editor, String text, Map<IntRange, AttributeSet> oldAttributes);
	}

	private HighlighterFactory factory;
	private boolean incremental;
	/**
	 * Ranges of the previous pass, and those of the running pass flushed so far.
	 */
	private Map<IntRange, AttributeSet> attributes = new HashMap<IntRange, AttributeSet>(), collected;

	public FlowSyntaxHighlightingEditor(HighlighterFactory factory, boolean incremental) {
		this.factory = factory;
		this.incremental = incremental;
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/**
	 * A document may not be changed while it notifies, so the pass runs afterwards.
	 */
	private void changed() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				highlight();
			}
		});
	}

	/**
	 * Typed text starts plain instead of taking the attributes of the text before it.
	 */
	@Override
	public void replaceSelection(String content) {
		MutableAttributeSet input = getInputAttributes();
		input.removeAttributes(input);
		super.replaceSelection(content);
	}

	public boolean incrementalHighlight() {
		return incremental;
	}

	/**
	 * Runs one highlighting pass over the current text.
	 */
	public void highlight() {
		Highlighter h = factory.create(this, getText(), attributes);
		collected = new HashMap<IntRange, AttributeSet>();
		h.initialize();
		h.parse();
		flush(h);
		StyledDocument doc = getStyledDocument();
		for (IntRange r : attributes.keySet()) {
			if (collected.containsKey(r)) continue;
			setAttributes(doc, r, h.getBasicAttributes());
			for (Map.Entry<IntRange, AttributeSet> e : collected.entrySet()) {
				if (e.getKey().overlaps(r)) setAttributes(doc, e.getKey(), e.getValue());
			}
		}
		attributes = collected;
	}

	/**
	 * Applies the changes the highlighter has found so far and keeps its ranges for the next
	 * pass.
	 */
	public void flush(Highlighter highlighter) {
		highlighter.apply(getStyledDocument(), highlighter.commit());
		collected.putAll(highlighter.resetAttributes());
	}

	private static void setAttributes(StyledDocument doc, IntRange r, AttributeSet set) {
		int to = Math.min(r.getTo(), doc.getLength());
		if (to > r.getFrom()) doc.setCharacterAttributes(r.getFrom(), to - r.getFrom(), set, true);
	}
}
