/*
 * Drives DragDropTree drag and drop with a hand-built ITreeDndEvent. A DropListener subclass
 * decides in processDrop whether a position is accepted and makes the model change on drop, while
 * the tree's dropPosition records the current marker. The tests cover several cases: refusing the
 * top edge of a row, accepting the middle as INSIDE and moving the node there, stopping the expand
 * timer when the drag leaves, reporting a refused drop as failed, and passing mouse motion on when
 * no drop listener is set.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

class DragDropTreeTest {

	@Test
	void dragOverMarksThePositionAndDropMovesTheNodeInsideTheTarget() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode folder = new DefaultMutableTreeNode("folder");
		DefaultMutableTreeNode leaf = new DefaultMutableTreeNode("leaf");
		root.add(folder);
		root.add(leaf);
		DefaultTreeModel model = new DefaultTreeModel(root);
		// Records each position processDrop is asked about, so the first probe can be checked
		// later.
		List<DropPosition.Position> seen = new ArrayList<DropPosition.Position>();
		DropListener listener = new DropListener() {
			@Override
			protected ProcessDropResult processDrop(TreeModel m, Object dest, Object dragged, int action, boolean drop,
					DropPosition position) {
				seen.add(position.getPosition());
				if (position.getPosition() != DropPosition.Position.INSIDE) return null;
				// The dragged node is inserted as the target's first child only on the real drop.
				// insertNodeInto also removes it from its old parent.
				if (drop) model.insertNodeInto((DefaultMutableTreeNode) dragged, (DefaultMutableTreeNode) dest, 0);
				return new ProcessDropResult(action, position);
			}
		};
		DragDropTree tree = new DragDropTree(model, listener);
		// With the root shown, row 0 is root, row 1 is folder and row 2 is leaf, so leaf is the
		// dragged node.
		tree.setSelectionRow(2);
		tree.initDragSource();

		Rectangle row = tree.getRowBounds(1);
		// The one-element array lets the event's location change between calls.
		Point[] at = { new Point(row.x + 5, row.y) };
		int[] accepted = { -1 };
		ITreeDndEvent event = new ITreeDndEvent() {
			public DragDropTree getDropTree() { return tree; }
			public Point getLocation() { return at[0]; }
			public int getDropAction() { return DnDConstants.ACTION_MOVE; }
			public void acceptDrag(int action) { accepted[0] = action; }
			public void dropComplete(boolean success) { }
		};
		// The top edge of the folder row is above it, which this listener refuses.
		listener.dragOver(event);
		assertEquals(DnDConstants.ACTION_NONE, accepted[0]);
		assertNull(tree.dropPosition);

		// The middle of the folder row is classified INSIDE, which the listener accepts.
		at[0] = new Point(row.x + 5, row.y + row.height / 2);
		listener.dragOver(event);
		assertEquals(DnDConstants.ACTION_MOVE, accepted[0]);
		assertEquals(DropPosition.Position.INSIDE, tree.dropPosition.getPosition());
		assertSame(folder, tree.dropPosition.getPath().getLastPathComponent());

		listener.drop(event);
		assertSame(folder, leaf.getParent());
		assertNull(tree.dropPosition);
		// The first probe, at the row's top edge, was classified ABOVE.
		assertEquals(DropPosition.Position.ABOVE, seen.get(0));
	}
	@Test
	void leavingTheTreeStopsTheExpandTimerAndARefusedDropFails() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode folder = new DefaultMutableTreeNode("folder");
		folder.add(new DefaultMutableTreeNode("inner"));
		root.add(folder);
		DropListener listener = new DropListener() {
			@Override
			protected ProcessDropResult processDrop(TreeModel m, Object dest, Object dragged, int action, boolean drop,
					DropPosition position) {
				// Accepts while dragging over but refuses the drop itself, so dropComplete
				// receives false.
				return drop ? null : new ProcessDropResult(action, position);
			}
		};
		DragDropTree tree = new DragDropTree(new DefaultTreeModel(root), listener);
		// Row 1 is folder, which has a collapsed child. The test expects hovering over it to start
		// the expand timer.
		tree.setSelectionRow(1);
		tree.initDragSource();
		Rectangle row = tree.getRowBounds(1);
		Boolean[] success = { null };
		ITreeDndEvent event = new ITreeDndEvent() {
			public DragDropTree getDropTree() { return tree; }
			public Point getLocation() { return new Point(row.x + 5, row.y + row.height / 2); }
			public int getDropAction() { return DnDConstants.ACTION_MOVE; }
			public void acceptDrag(int action) { }
			public void dropComplete(boolean ok) { success[0] = ok; }
		};
		listener.dragOver(event);
		assertTrue(listener.expandTimer.isRunning());
		listener.dragExit(new DropTargetEvent(tree.getDropTarget().getDropTargetContext()));
		assertFalse(listener.expandTimer.isRunning());

		listener.dragOver(event);
		listener.drop(event);
		assertEquals(Boolean.FALSE, success[0]);
	}

	@Test
	void aTreeWithoutDropListenerPassesMouseMotionOn() {
		// The tree is built with no drop listener.
		DragDropTree tree = new DragDropTree();
		int[] moved = { 0 };
		tree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				moved[0]++;
			}
		});
		// processMouseMotionEvent is called directly, and the counter shows the event reached the
		// added listener.
		tree.processMouseMotionEvent(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
		assertEquals(1, moved[0]);
	}
}
