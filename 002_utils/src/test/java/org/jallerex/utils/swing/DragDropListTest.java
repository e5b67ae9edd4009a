/*
 * Drives DragDropList without real mouse drags: the up and delete buttons, the delete key, and a
 * SimpleDropListener fed a hand-built IListDndEvent. Each test reads the model back through
 * items() and checks both the contents and the selection.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

class DragDropListTest {

	/**
	 * Copies the model's elements, in order, into an array for assertArrayEquals.
	 */
	static Object[] items(ListModel model) {
		Object[] items = new Object[model.getSize()];
		for (int i = 0; i < items.length; i++)
			items[i] = model.getElementAt(i);
		return items;
	}

	@Test
	void upMovesTheSelectedBlockAndDeleteRemovesIt() {
		DragDropList list = new DragDropList(new Object[] { "a", "b", "c", "d" });
		list.createButtonPanel();
		list.setSelectedIndices(new int[] { 1, 2 });
		// Moving indices 1 and 2 up swaps the block with a, giving b c a d. The selection follows
		// the block to 0 and 1.
		list.createUpButton().doClick();
		assertArrayEquals(new Object[] { "b", "c", "a", "d" }, items(list.getModel()));
		assertArrayEquals(new int[] { 0, 1 }, list.getSelectedIndices());
		// Deleting the selected b and c leaves a and d, and the first row becomes selected.
		list.createDeleteButton().doClick();
		assertArrayEquals(new Object[] { "a", "d" }, items(list.getModel()));
		assertEquals(0, list.getSelectedIndex());
	}

	@Test
	void deleteKeyRemovesOnlyTheSelectionAfterButtonsAreRecreated() {
		DragDropList list = new DragDropList(new Object[] { "a", "b", "c" });
		list.createButtonPanel();
		// The delete button is created again after the panel already made one. The key press must
		// still remove only row 0.
		list.createDeleteButton();
		list.setSelectedIndex(0);
		KeyEvent delete = new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		// The key listeners are called directly, with no focus or event queue involved.
		for (KeyListener l : list.getKeyListeners())
			l.keyPressed(delete);
		assertArrayEquals(new Object[] { "b", "c" }, items(list.getModel()));
	}

	@Test
	void droppingBelowTheLastRowMovesTheDraggedRowsToTheEnd() {
		DragDropList list = new DragDropList(new Object[] { "a", "b", "c", "d" });
		ListDropListener listener = list.new SimpleDropListener();
		list.setDropListener(listener);
		list.setSelectedIndices(new int[] { 0 });
		list.initDragSource();
		Rectangle last = list.getCellBounds(3, 3);
		// This point lies in the last row's lower part, so it should give drop position 4, after
		// the last row.
		Point below = new Point(last.x + 2, last.y + last.height - 1);
		int[] accepted = { -1 };
		IListDndEvent event = new IListDndEvent() {
			public DragDropList getDropList() { return list; }
			public Point getLocation() { return below; }
			public int getDropAction() { return DnDConstants.ACTION_MOVE; }
			public void acceptDrag(int action) { accepted[0] = action; }
			public void dropComplete(boolean success) { }
		};
		listener.dragOver(event);
		assertEquals(DnDConstants.ACTION_MOVE, accepted[0]);
		// dropPosition holds the row the dragged items would go before, here one past the end.
		assertEquals(4, list.dropPosition);

		// Leaving the list clears the drop marker.
		listener.dragExit(new DropTargetEvent(list.getDropTarget().getDropTargetContext()));
		assertNull(list.dropPosition);

		// A fresh dragOver is needed before the drop because dragExit cleared the position.
		listener.dragOver(event);
		listener.drop(event);
		assertArrayEquals(new Object[] { "b", "c", "d", "a" }, items(list.getModel()));
		// a moved to the end, and the selection follows it to index 3. The drop marker is cleared.
		assertArrayEquals(new int[] { 3 }, list.getSelectedIndices());
		assertNull(list.dropPosition);
	}
}
