package org.jallerex.utils.swing;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A tree node that keeps its parent and a list of its children, as TreeModelBase and TreeUtils
 * walk them. The TreeNode view is read from that list, so TreeUtils' TreeNode methods take these
 * nodes too.
 */
@SuppressWarnings("rawtypes")
public interface MyTreeNode<T extends MyTreeNode> extends TreeNode {
	T getParent();

	List<T> getChildren();

	default TreeNode getChildAt(int childIndex) {
		return getChildren().get(childIndex);
	}

	default int getChildCount() {
		return getChildren().size();
	}

	default int getIndex(TreeNode node) {
		return getChildren().indexOf(node);
	}

	default boolean getAllowsChildren() {
		return true;
	}

	default boolean isLeaf() {
		return getChildren().isEmpty();
	}

	default Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(getChildren());
	}
}
