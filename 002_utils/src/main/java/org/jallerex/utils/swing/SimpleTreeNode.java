package org.jallerex.utils.swing;

import java.util.Collections;
import java.util.List;

/**
 * A node that knows its parent and has no children; CompoundTreeNode adds the child list and sets
 * the parent of each child it takes.
 */
@SuppressWarnings("rawtypes")
public class SimpleTreeNode<T extends SimpleTreeNode> implements MyTreeNode {
	protected T parent;

	public SimpleTreeNode() {
	}

	public SimpleTreeNode(T parent) {
		this.parent = parent;
	}

	public T getParent() {
		return parent;
	}

	public List<? extends T> getChildren() {
		return Collections.emptyList();
	}
}
