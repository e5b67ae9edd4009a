package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * A native drop target event as the list and tree drop events see it. Location and action are null
 * and none for an exit event; accepting applies to drag events and completing to drop events only.
 */
abstract class SwingDndEvent {
	private final DropTargetEvent event;

	SwingDndEvent(DropTargetEvent event) {
		this.event = event;
	}

	/** The drop target's component. */
	Component getComponent() {
		return event.getDropTargetContext().getComponent();
	}

	public Point getLocation() {
		if (event instanceof DropTargetDragEvent) return ((DropTargetDragEvent) event).getLocation();
		if (event instanceof DropTargetDropEvent) return ((DropTargetDropEvent) event).getLocation();
		return null;
	}

	public int getDropAction() {
		if (event instanceof DropTargetDragEvent) return ((DropTargetDragEvent) event).getDropAction();
		if (event instanceof DropTargetDropEvent) return ((DropTargetDropEvent) event).getDropAction();
		return DnDConstants.ACTION_NONE;
	}

	public void acceptDrag(int action) {
		if (!(event instanceof DropTargetDragEvent)) return;
		if (action == DnDConstants.ACTION_NONE) ((DropTargetDragEvent) event).rejectDrag();
		else ((DropTargetDragEvent) event).acceptDrag(action);
	}

	public void dropComplete(boolean success) {
		if (!(event instanceof DropTargetDropEvent)) return;
		DropTargetDropEvent drop = (DropTargetDropEvent) event;
		if (success) drop.acceptDrop(drop.getDropAction());
		drop.dropComplete(success);
	}
}
