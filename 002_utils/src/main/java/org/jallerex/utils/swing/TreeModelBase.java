/*
 * Presents a tree of MyTreeNode objects to Swing as a TreeModel, reading and editing each parent's
 * child list directly. The edit methods change that list first, then send the matching insert or
 * remove event to the listeners, and then call the fireModified hook. The static variants take the
 * model as a parameter and skip all events when it is null, so nodes can be linked before a model
 * exists. Other methods send change events for one node, its ancestors or a whole subtree, and
 * getAsText prints the tree as indented lines.
 */
package org.jallerex.utils.swing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.TitleProvider;

public class TreeModelBase<T extends MyTreeNode<T>> implements TreeModel {
	protected T root;

	/**
	 * getRoot creates a new node that prints as an empty string on every call; the root field
	 * stays unset.
	 */
	public static class Null extends TreeModelBase {
		@Override
		public MyTreeNode getRoot() {
			return new SimpleTreeNode() {
				@Override
				public String toString() {
					return "";
				}
			};
		}
	}

	public TreeModelBase() {
	}

	public TreeModelBase(T root) {
		this.root = root;
	}

	public T getRoot() {
		return root;
	}

	@SuppressWarnings("unchecked")
	public int getChildCount(Object parent) {
		return ((MyTreeNode<T>) parent).getChildren().size();
	}

	@SuppressWarnings("unchecked")
	public boolean isLeaf(Object node) {
		return ((MyTreeNode<T>) node).getChildren().isEmpty();
	}

	@SuppressWarnings("unchecked")
	public T getChild(Object parent, int index) {
		return ((MyTreeNode<T>) parent).getChildren().get(index);
	}

	@SuppressWarnings("unchecked")
	public int getIndexOfChild(Object parent, Object child) {
		// A child that is not in the parent's list yields -1, as the TreeModel contract asks.
		return ((MyTreeNode<T>) parent).getChildren().indexOf((MyTreeNode<T>) child);
	}

	/**
	 * Edits from a tree cell editor are ignored, and the node stays as it was.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	private ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	public void fireItemAdded(T parent, int index, T child) {
		TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(parent), new int[] { index }, new Object[] { child });
		for (TreeModelListener listener : listeners)
			listener.treeNodesInserted(event);
	}

	public void fireItemsAdded(T parent, int[] indices, T[] children) {
		TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(parent), indices, children);
		for (TreeModelListener listener : listeners)
			listener.treeNodesInserted(event);
	}

	public void fireItemRemoved(T parent, int index, T child) {
		TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(parent), new int[] { index }, new Object[] { child });
		for (TreeModelListener listener : listeners)
			listener.treeNodesRemoved(event);
	}

	public void fireItemsRemoved(T parent, int[] indices, T[] children) {
		TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(parent), indices, children);
		for (TreeModelListener listener : listeners)
			listener.treeNodesRemoved(event);
	}

	public void fireNodeChanged(T node) {
		T parent = ((T) node.getParent());
		// For a child, the event names the parent path and the node's index. The root has no
		// parent, so its event carries only its own path, which Swing reads as a change to the
		// root.
		TreeModelEvent event = (parent != null) ? new TreeModelEvent(this, TreeUtils.makePath(parent), new int[] { parent.getChildren().indexOf(node) },
		    new Object[] { node }) : new TreeModelEvent(this, TreeUtils.makePath(node));
		for (TreeModelListener listener : listeners)
			listener.treeNodesChanged(event);
	}

	public void fireNodeStructureChanged(T node) {
		TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(node));
		for (TreeModelListener listener : listeners)
			listener.treeStructureChanged(event);
	}

	public void fireTreeStructureChanged(TreeModelEvent e) {
		for (TreeModelListener listener : listeners)
			listener.treeStructureChanged(e);
	}

	public void fireTreeChanged() {
		fireNodeStructureChanged(root);
	}

	public void fireAllNodesChanged() {
		fireAllNodesChanged(root);
	}

	/**
	 * Sends an event for the node itself, then one event per descendant parent that lists all of
	 * that parent's children; leaves send nothing.
	 */
	public void fireAllNodesChanged(T node) {
		fireNodeChanged(node);
		fireChildNodesChanged(node);
	}

	/**
	 * Walks up to the root and fires one change per ancestor, nearest first.
	 */
	public void fireParentsChanged(T node) {
		T parent = ((T) node.getParent());
		if (parent != null) {
			fireNodeChanged(parent);
			fireParentsChanged(parent);
		}
	}

	@SuppressWarnings("unchecked")
	private void fireChildNodesChanged(T node) {
		List<? extends T> children = node.getChildren();
		if (children.size() > 0) {
			TreeModelEvent event = new TreeModelEvent(this, TreeUtils.makePath(node), ArrayUtils.createIntegerSeries(0, 1, children.size()), children
			    .toArray(new Object[children.size()]));
			for (TreeModelListener listener : listeners)
				listener.treeNodesChanged(event);
			for (T child : children)
				fireChildNodesChanged(child);
		} else
			return;
	}

	public void addNode(T parent, T child) {
		addNode(this, parent, child);
	}

	public static <T extends MyTreeNode<T>> void addNode(TreeModelBase<T> model, T parent, T child) {
		// The size is read before the add, so it is the new child's index: a parent with 3
		// children reports index 3.
		int index = parent.getChildren().size();
		parent.getChildren().add(child);
		if (model != null) {
			model.fireItemAdded(parent, index, child);
			model.fireModified();
		}
	}

	public void addNode(T parent, int index, T child) {
		addNode(this, parent, index, child);
	}

	@SuppressWarnings("unchecked")
	public static <T extends MyTreeNode<T>> void addNode(TreeModelBase<T> model, T parent, int index, T child) {
		List<T> parentChildren = parent.getChildren();
		// -1 appends at the end
		if (index == -1)
			index = parentChildren.size();
		// Any index other than -1 that lies outside 0..size makes List.add throw before any event
		// is sent.
		parentChildren.add(index, child);
		if (model != null) {
			model.fireItemAdded(parent, index, child);
			model.fireModified();
		}
	}

	public static <T extends MyTreeNode<T>> void removeNode(TreeModelBase<T> model, T node) {
		T parent = ((T) node.getParent());
		if (parent == null)
			return;
		int index = parent.getChildren().indexOf(node);
		// The node must be in its parent's list; otherwise indexOf gives -1 and remove throws
		// before any event is sent.
		parent.getChildren().remove(index);
		if (model != null) {
			model.fireItemRemoved(parent, index, node);
			model.fireModified();
		}
	}

	public static <T extends MyTreeNode<T>> void removeNode(TreeModelBase<T> model, T parent, int index) {
		if (parent == null)
			return;
		T child = parent.getChildren().remove(index);

		if (model != null) {
			model.fireItemRemoved(parent, index, child);
			model.fireModified();
		}
	}

	public void removeNode(T node) {
		removeNode(this, node);
	}

	public void removeNode(T parent, int index) {
		removeNode(this, parent, index);
	}

	/**
	 * A root replacement swaps the field and announces a structure change for the whole tree.
	 * Otherwise the new node takes the old one's index, with a removal event followed by an
	 * insertion event; fireModified runs once either way.
	 */
	public void replace(T oldNode, T newNode) {
		T parent = ((T) oldNode.getParent());
		if (parent == null) {
			root = newNode;
			fireTreeChanged();
		} else {
			int index = parent.getChildren().indexOf(oldNode);
			parent.getChildren().remove(index);
			fireItemRemoved(parent, index, oldNode);
			parent.getChildren().add(index, newNode);
			fireItemAdded(parent, index, newNode);
		}
		fireModified();
	}

	/**
	 * Hook called after each edit; it does nothing here.
	 */
	protected void fireModified() {
	}

	public void removeNodes(T parent, int from, int to) {
		removeNodes(this, parent, from, to);
	}

	public static <T extends MyTreeNode<T>> void removeNodes(TreeModelBase<T> model, T parent, int from, int to) {
		if (parent == null)
			return;
		// Removes the half-open range from..to: from=2 and to=5 take out the children at 2, 3 and
		// 4 and report them in one event. If from equals to, nothing is removed but an empty event
		// still fires, and if to is below from, the array allocation throws.
		int[] indices = new int[to - from];
		@SuppressWarnings("unchecked")
		MyTreeNode<T>[] children = new MyTreeNode[to - from];
		for (int i = from; i < to; i++) {
			indices[i - from] = i;
			// each removal shifts the following children down to index "from"
			children[i - from] = parent.getChildren().remove(from);
		}
		if (model != null) {
			model.fireItemsRemoved(parent, indices, (T[]) children);
			model.fireModified();
		}
	}

	public String getAsText(boolean showRoot) {
		StringBuilder b = new StringBuilder();
		// Without the root, its children start at level 0.
		if (!showRoot)
			for (T c : getRoot().getChildren())
				getAsText(b, c, 0);
		else
			getAsText(b, getRoot(), 0);
		return b.toString();
	}

	public String getAsText(T node) {
		StringBuilder b = new StringBuilder();
		getAsText(b, node, 0);
		return b.toString();
	}

	private void getAsText(StringBuilder b, T node, int level) {
		// Two spaces per level; TitleProvider nodes print their English title, other nodes print
		// their toString, and each line ends with CRLF.
		b.append(StringUtils.createString(' ', 2 * level));
		if (node instanceof TitleProvider)
			b.append(((TitleProvider) node).getTitle(Locale.ENGLISH));
		else
			b.append(node);
		b.append("\r\n");
		for (T c : node.getChildren())
			getAsText(b, c, level + 1);
	}

}
