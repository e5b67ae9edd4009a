package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.dnd.DropTargetEvent;

/**
 * ITreeDndEvent over a native drop target event.
 */
public class SwingTreeDndEvent extends SwingDndEvent implements ITreeDndEvent {
	public SwingTreeDndEvent(DropTargetEvent event) {
		super(event);
	}

	/** Null when the drop target is not a DragDropTree. */
	public DragDropTree getDropTree() {
		Component c = getComponent();
		return c instanceof DragDropTree ? (DragDropTree) c : null;
	}
}
