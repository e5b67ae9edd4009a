package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.dnd.DropTargetEvent;

/**
 * IListDndEvent over a native drop target event.
 */
public class SwingListDndEvent extends SwingDndEvent implements IListDndEvent {
	public SwingListDndEvent(DropTargetEvent event) {
		super(event);
	}

	/** Null when the drop target is not a DragDropList. */
	public DragDropList getDropList() {
		Component c = getComponent();
		return c instanceof DragDropList ? (DragDropList) c : null;
	}
}
