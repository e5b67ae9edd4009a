/*
 * Lets a component be handed the currently open jingle document to display.
 */
package jmgr.gui;

import jmgr.doc.JingleDocument;

public interface DocumentView {
	void setDocument(JingleDocument document);
}
