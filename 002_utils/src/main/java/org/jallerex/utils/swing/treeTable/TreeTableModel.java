package org.jallerex.utils.swing.treeTable;

import javax.swing.event.TreeModelListener;

import org.jallerex.utils.swing.MyTreeNode;

/**
 * Tree of nodes under a root, with a value for each node in each column. Column 0 is drawn by the
 * tree itself.
 */
public interface TreeTableModel<T extends MyTreeNode<T>> {
	T getRoot();

	int getColumnCount();

	String getColumnName(int column);

	boolean isCellEditable(int column);

	Object getFieldValue(T node, int column);

	void setFieldValue(T node, int column, Object value);

	void addTreeModelListener(TreeModelListener l);

	void removeTreeModelListener(TreeModelListener l);
}
