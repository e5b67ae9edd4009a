/*
 * A read-only, transparent HTML pane that shows its text as a single hyperlink in the component's
 * current font. Activating the link runs `action`.
 */
package org.jallerex.utils.swing;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class Link extends JTextPane {

	private Runnable action;

	public Link(String text, Runnable action){
		init();
		setText(text);
		setAction(action);
	}
	
	public Link(Runnable action){
		init();
		setAction(action);
	}
	
	private void init() {
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setEditorKit(new HTMLEditorKit());
		addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					// Reads the field when the link is activated, so a later setAction takes
					// effect at once.
					action.run();
				}
			}
		});
	}
	
	@Override
	public void setText(String text) {
		try {
			// The text goes into the markup as is, so any HTML in it is rendered. Font name and
			// size are read at call time, so changing the font later does not restyle text that is
			// already set.
			read(new StringReader("<body style=\"font-family: " + getFont().getName() + "; font-size: " + getFont().getSize() + "\"><a href=\"\">" + text + "</a></body>"), null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void setAction(Runnable action) {
		this.action = action;
	}
}
