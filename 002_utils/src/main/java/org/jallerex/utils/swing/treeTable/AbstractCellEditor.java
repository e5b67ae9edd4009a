package org.jallerex.utils.swing.treeTable;

/**
 * Cell editor with no value of its own: TreeTable's editor only hands clicks on to the tree.
 */
public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor {
	public Object getCellEditorValue() {
		return null;
	}
}
