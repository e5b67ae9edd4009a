/*
 * Mutable tree node for the demo in which add links each child both ways.
 */
package org.jallerex.utils.swing.treeTable;

import java.util.ArrayList;
import java.util.List;

import org.jallerex.utils.swing.MyTreeNode;

/**
 * Named node for TreeTable's demo; it shows as its name.
 */
public class TestNode implements MyTreeNode<TestNode> {
	private final String name;
	private TestNode parent;
	private final List<TestNode> children = new ArrayList<TestNode>();

	public TestNode(String name) {
		this.name = name;
	}

	public void add(TestNode child) {
		// Setting the parent here is what makes getParent answer for every added node.
		child.parent = this;
		children.add(child);
	}

	public TestNode getParent() {
		return parent;
	}

	/**
	 * The live list is returned; nodes added through it get no parent link.
	 */
	public List<TestNode> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return name;
	}
}
