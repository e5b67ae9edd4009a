package org.jallerex.utils.swing;

/**
 * The label that SimpleTableCellRendererEditor shows when no renderer-editor component is given.
 */
public class TextRendererComponent extends MyTableCellRenderer {

	public TextRendererComponent(SimpleTableCellRendererEditor owner) {
		super(owner);
	}
}
