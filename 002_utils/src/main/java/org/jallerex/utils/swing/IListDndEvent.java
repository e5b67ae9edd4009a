package org.jallerex.utils.swing;

import java.awt.Point;

/**
 * A drag over or a drop on a DragDropList, whether it comes from native drag and drop or not.
 */
public interface IListDndEvent {
	DragDropList getDropList();

	Point getLocation();

	int getDropAction();

	void acceptDrag(int action);

	void dropComplete(boolean success);
}
