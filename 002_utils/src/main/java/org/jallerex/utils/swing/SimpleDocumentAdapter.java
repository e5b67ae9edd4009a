package org.jallerex.utils.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Routes every kind of document change to the one method update.
 */
public abstract class SimpleDocumentAdapter implements DocumentListener {

	public abstract void update(DocumentEvent e);

	public void insertUpdate(DocumentEvent e) {
		update(e);
	}

	public void removeUpdate(DocumentEvent e) {
		update(e);
	}

	public void changedUpdate(DocumentEvent e) {
		update(e);
	}
}
