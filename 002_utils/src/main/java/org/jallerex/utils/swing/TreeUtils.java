/*
 * Helpers for driving a JTree and for building TreePaths from nodes by walking parent links up to
 * the root. Most expand, select and edit helpers first turn a node into a root-first path with
 * makePath, then pass it to the tree. MyTreeNode nodes and plain Swing TreeNodes have separate
 * overloads with the same parent-walking logic. Selection helpers can run at once or be deferred
 * onto the Swing event queue. Deletion goes through the tree's model, which must be a
 * TreeModelBase.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import lombok.val;

import org.jallerex.utils.lang.CollectionUtils;

public class TreeUtils {
	/**
	 * Walks the component hierarchy depth first and stops any active cell edit in each JTree
	 * found. A JTree is itself a Container, so its children are visited before its own editor is
	 * stopped.
	 */
	public static void releaseEditors(Container container) {
		for (int i = 0; i < container.getComponentCount(); ++i) {
			final Component comp = container.getComponent(i);
			if (comp instanceof Container)
				releaseEditors((Container) comp);
			if (comp instanceof JTree)
				releaseEditor(((JTree) comp));
		}
	}
	/**
	 * stopCellEditing asks the editor to commit its value; with no edit in progress, getCellEditor
	 * may be null and nothing happens.
	 */
	public static void releaseEditor(JTree tree) {
		final TreeCellEditor editor = tree.getCellEditor();
		if (editor != null)
			editor.stopCellEditing();
	}
	/**
	 * getRowCount is read again on each pass, so rows revealed by expanding earlier rows are
	 * reached too. For example, a root with two collapsed children grows from 3 rows to more as
	 * each child opens, until every row has been expanded.
	 */
	public static void expandAllPaths(final JTree tree) {
		int row = 0;
		while (row < tree.getRowCount())
			tree.expandRow(row++);
	}
	
	/**
	 * makeVisible first opens all ancestors of the node. When not recursive, only the node and its
	 * direct children are expanded; otherwise every descendant is expanded.
	 */
	public static <T extends MyTreeNode<? super T>> void expandAllChildren(JTree tree, MyTreeNode<T> node, boolean recursive) {
		tree.makeVisible(makePath(node));
		if (recursive == false) {
			tree.expandPath(makePath(node));
			for (val child : node.getChildren())
				tree.expandPath(makePath(child));
			return;
		}
		expandAllChildrenImpl(tree, node);
	}
	public static <T extends MyTreeNode<? super T>> void expandAllChildren(JTree tree, MyTreeNode<T> node) { expandAllChildren(tree, node, true); }
	
	@SuppressWarnings("unchecked")
	private static void expandAllChildrenImpl(JTree tree, MyTreeNode node) {
		tree.expandPath(makePath(node));
		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
			expandAllChildrenImpl(tree, (MyTreeNode) children.get(i));
	}
	public static void scrollToAndSelect(JTree tree, TreePath path) {
		tree.makeVisible(path);
		tree.scrollPathToVisible(path);
		tree.setSelectionPath(path);
	}
	public static <T extends MyTreeNode<? super T>> void scrollToAndSelect(final JTree tree, boolean async, final T... node) { scrollToAndSelect(tree, async, makePaths(node)); }
	/**
	 * Does nothing for null or empty input. Only the first path is scrolled into view, but all
	 * paths are selected. With async set, the work is queued via invokeLater, so it runs after
	 * pending events, such as a model change, have been handled.
	 */
	public static void scrollToAndSelect(final JTree tree, boolean async, final TreePath... paths) {
		if (paths == null || paths.length == 0)
			return;
		Runnable runnable = new Runnable() {
			public void run() {
				tree.makeVisible(paths[0]);
				tree.scrollPathToVisible(paths[0]);
				tree.setSelectionPaths(paths);
			}
		};
		if (async)
			SwingUtilities.invokeLater(runnable);
		else 
			runnable.run();
	}	 

	public static void scrollToAndSelect(final JTree tree, TreeNode node) { scrollToAndSelect(tree, makePath(node)); }

	public static <T extends MyTreeNode<? super T>> void scrollToAndSelect(final JTree tree, final T node)  { scrollToAndSelect(tree, makePath(node)); }

	/**
	 * Focus is requested before editing starts, so the editor appears in a focused tree; the path
	 * is selected and scrolled into view first.
	 */
	public static <T extends MyTreeNode<? super T>> void edit(final JTree tree, T node) {
		final TreePath path = makePath(node);
		scrollToAndSelect(tree, path);
		tree.requestFocusInWindow();
		tree.startEditingAtPath(path);
	}
	public static TreePath[] makePaths(TreeNode... nodes) {
		return CollectionUtils.transformArray(nodes, new CollectionUtils.Transformer<TreeNode, TreePath>() { public TreePath transform(TreeNode value) { return makePath(value); }}, TreePath.class);
	}
	public static <T extends MyTreeNode<? super T>> TreePath[] makePaths(T... nodes) {
		return CollectionUtils.transformArray(nodes, new CollectionUtils.Transformer<MyTreeNode, TreePath>() { public TreePath transform(MyTreeNode value) { return makePath(value); }}, TreePath.class);
	}
	/**
	 * Builds a root-first path. For a chain R, A, B, calling it with B recurses up to R, then adds
	 * R, A, B on the way back, giving the path [R, A, B].
	 */
	public static TreePath makePath(TreeNode node) {
		final ArrayList<TreeNode> list = new ArrayList<TreeNode>();
		makePath(list, node);
		return new TreePath(list.toArray());
	}
	private static void makePath(ArrayList<TreeNode> list, TreeNode node) {
		if (node.getParent() != null)
			makePath(list, node.getParent());
		list.add(node);
	}


	public static <T extends MyTreeNode<? super T>> TreePath makePath(T node) {
		final ArrayList<T> list = new ArrayList<T>();
		makePath(list, node);
		return new TreePath(list.toArray());
	}

	@SuppressWarnings("unchecked")
	private static <T extends MyTreeNode<? super T>> void makePath(ArrayList<T> list, MyTreeNode node) {
		if (node.getParent() != null)
			makePath(list, node.getParent());
		list.add((T) node);
	}
	/**
	 * The child count is read once when the iterable is created. getNext returns null once index
	 * reaches that count, and children added later are not seen.
	 */
	public static Iterable<TreeNode> treeNodeChildren(final TreeNode node) {
		return CollectionUtils.oneTimeIterable(new CollectionUtils.SimpleIterator<TreeNode>() {
			int index;
			final int count = node.getChildCount();
			@Override
			protected TreeNode getNext() {
				return index < count ? node.getChildAt(index++) : null;
			}
		});
	}

	/**
	 * Each selected path's last component is passed to the model's removeNode in selection order.
	 * With no selection, the method returns without touching the model.
	 */
	public static <T extends MyTreeNode<T>> void deleteSelectedPaths(JTree tree) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final TreeModelBase<T> model = (TreeModelBase) tree.getModel();
		TreePath paths[] = tree.getSelectionPaths();
		if (paths == null || paths.length == 0)
			return;

		for (val path : paths) {
			@SuppressWarnings({ "unchecked" })
			final T node = (T) path.getLastPathComponent();
			model.removeNode(node);
		}
	}
	public static <T extends MyTreeNode<? super T>> void expandPath(JTree tree, T node) {
		tree.expandPath(makePath(node));
	}
	public static <T extends MyTreeNode<? super T>> void collapsePath(JTree tree, T node) {
		tree.collapsePath(makePath(node));
	}
	/**
	 * Compares parents by identity and starts from the node's parent, so a node is not its own
	 * ancestor and a root returns false.
	 */
	public static <T extends MyTreeNode<T>> boolean isAncestorOf(T ancestor, T node) {
		if (node.getParent() == null)
			return false;
		if (node.getParent() == ancestor)
			return true;
		return isAncestorOf(ancestor, node.getParent());
	}
	@SuppressWarnings("unchecked")
	public static <T extends MyTreeNode, A extends MyTreeNode> A getAncestorOfType(T node, Class<A> clazz) {
		if (node.getParent() == null)
			return null;
		if (clazz.isInstance(node.getParent()))
			return (A) node.getParent();
		return getAncestorOfType(node.getParent(), clazz);
	}
	@SuppressWarnings("unchecked")
	public static <T> T getSelectedNode(final JTree tree, Class<T> name) {
		final TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		Object object = path.getLastPathComponent();
		if (name.isInstance(object))
			return (T) object;
		return null;
	}	
}
