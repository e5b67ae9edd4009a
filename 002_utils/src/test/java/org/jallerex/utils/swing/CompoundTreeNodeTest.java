/*
 * Checks three things about CompoundTreeNode. Adding to its child list sets each child's parent.
 * getChildrenClosure(true) yields the node itself and then its descendants depth first. Removing a
 * child clears the child's parent.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompoundTreeNodeTest {
	/**
	 * Folder is a CompoundTreeNode that also implements ICompoundTreeNode, so it can hold children
	 * and itself be a child.
	 */
	static class Folder extends CompoundTreeNode<SimpleTreeNode> implements ICompoundTreeNode {
	}

	@Test
	void childrenGetTheirParentAndTheClosureWalksDepthFirst() {
		Folder root = new Folder(), sub = new Folder();
		SimpleTreeNode leaf = new SimpleTreeNode(), deep = new SimpleTreeNode();
		// The child collection is used as a List, and adding to it links the child to this node.
		List<SimpleTreeNode> children = (List<SimpleTreeNode>) root.getChildren();
		children.add(sub);
		children.add(leaf);
		((List<SimpleTreeNode>) sub.getChildren()).add(deep);
		assertSame(root, leaf.getParent());

		List<SimpleTreeNode> all = new ArrayList<SimpleTreeNode>();
		for (SimpleTreeNode n : root.getChildrenClosure(true))
			all.add(n);
		assertEquals(List.of(root, sub, deep, leaf), all);

		// A removed leaf, which is no CompoundTreeNode, loses its parent.
		assertTrue(children.remove(leaf));
		assertNull(leaf.getParent());
		// A new node has an empty child list rather than null.
		assertTrue(new CompoundTreeNode<SimpleTreeNode>().getChildren().isEmpty());
	}
}
