/*
 * Builds a root with children A and B, where A holds A1. Checks that TreeTable shows one row per
 * visible node, that expanding A inserts A1 as row 2, and that selecting A1 moves the table
 * selection to that row.
 */
package org.jallerex.utils.swing.treeTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class TreeTableTest {

	@Test
	void tableRowsAreTheTreeRowsAndSelectionIsShared() {
		TestNode root = new TestNode("root");
		TestNode a = new TestNode("A");
		TestNode a1 = new TestNode("A1");
		root.add(a);
		a.add(a1);
		root.add(new TestNode("B"));
		TreeTable<TestNode> table = new TreeTable<TestNode>();
		table.setModel(new SimpleTreeTableModel<TestNode>(root, "C1", "C2"));
		table.setRootIsVisible(true);
		assertEquals(2, table.getColumnCount());
		assertEquals("C2", table.getColumnName(1));
		// With the root visible and its children collapsed, the rows are root, A and B.
		assertEquals(3, table.getRowCount());

		table.expandNode(a);
		assertEquals(4, table.getRowCount());
		// Column 1 here returns the node itself.
		assertSame(a1, table.getValueAt(2, 1));

		table.scrollToAndSelect(a1);
		assertEquals(2, table.getSelectedRow());
		assertSame(a1, table.getSelectedNode());
	}
}
