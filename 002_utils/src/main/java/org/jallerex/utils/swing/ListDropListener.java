/*
 * An abstract drop target for a DragDropList. Swing events are wrapped in SwingListDndEvent and
 * handled through the IListDndEvent overloads. dragOver records the list and pointer, then asks
 * processDrop in preview mode to accept or reject the drag and to place the drop marker. drop runs
 * processDrop for real and calls afterDrop with the source set through setDragSource. dragExit
 * clears the marker.
 */
package org.jallerex.utils.swing;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

public abstract class ListDropListener extends DropTargetAdapter {
	protected Point location;
	protected Object dragSource;
	Point oldLocation;
	DragDropList dropList;

	public static class ProcessDropResult {
		/**
		 * Left as ACTION_NONE, a result makes dragOver reject the drag.
		 */
		public int action = DnDConstants.ACTION_NONE;
		public int pos;

		public ProcessDropResult() {
		}

		public ProcessDropResult(int pos) {
			this.pos = pos;
		}

		public ProcessDropResult(int action, int pos) {
			this.action = action;
			this.pos = pos;
		}

	}

	/**
	 * Uses the location saved by the last dragOver, so it must come after one. An empty list gives
	 * -1. On the last cell, a pointer nearer the bottom edge gives size, which appends. For
	 * example, with size 3, last cell y=40, height 20 and pointer y=55, the distances are 5 and
	 * 15, so the result is 3.
	 */
	protected int getDestIndex(IListDndEvent e) {
		DragDropList list = e.getDropList();
		int size = list.getModel().getSize();
		if (size == 0) {
			return -1;
		}

		int index = list.getItemIndex(location);
		if (index == size - 1) {
			Rectangle bounds = list.getCellBounds(index, index);
			if (Math.abs(bounds.y + bounds.height - location.y) < Math.abs(bounds.y - location.y)) {
				index++;
			}
		}
		return index;
	}

	protected abstract ProcessDropResult processDrop(IListDndEvent e, boolean drop, int srcActions, Point location);

	@Override
	public void dragExit(DropTargetEvent dte) {
		DragDropList list = new SwingListDndEvent(dte).getDropList();
		if (list != null) {
			list.setDropPosition(null);
		}
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		drop(new SwingListDndEvent(dtde));
	}

	/**
	 * processDrop runs only if dragOver recorded a location, and afterDrop only if it returned a
	 * result. The marker is cleared, and the drop is reported complete only when processDrop returned
	 * a result.
	 */
	public void drop(IListDndEvent dtde) {
		ProcessDropResult result = location != null ? processDrop(dtde, true, dtde.getDropAction(), null) : null;
		if (result != null) {
			DragDropList list = dtde.getDropList();
			list.afterDrop(dragSource);
		}
		dtde.getDropList().setDropPosition(null);
		dtde.dropComplete(result != null);
		oldLocation = null;
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		dragOver(new SwingListDndEvent(dtde));
	}

	public void dragOver(IListDndEvent dtde) {
		this.dropList = dtde.getDropList();
		if (dropList == null) {
			return;
		}
		this.location = dtde.getLocation();

		ProcessDropResult result = processDrop(dtde, false, dtde.getDropAction(), dtde.getLocation());
		// A null result or ACTION_NONE hides the marker and refuses the drag. Any other result
		// shows the marker at result.pos and accepts the event's own drop action.
		if (result == null || result.action == DnDConstants.ACTION_NONE) {
			dropList.setDropPosition(null);
			dtde.acceptDrag(DnDConstants.ACTION_NONE);
		} else {
			dropList.setDropPosition(result.pos);
			dtde.acceptDrag(dtde.getDropAction());
		}
	}

	void setDragSource(Object dragSource) {
		this.dragSource = dragSource;
	}

	public Object getDragSource() {
		return dragSource;
	}

}
