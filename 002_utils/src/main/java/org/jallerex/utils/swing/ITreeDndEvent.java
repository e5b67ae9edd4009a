package org.jallerex.utils.swing;

import java.awt.Point;

/**
 * A drag over or a drop on a DragDropTree, from native drag and drop or from the lightweight mouse
 * handling.
 */
public interface ITreeDndEvent {
	DragDropTree getDropTree();

	Point getLocation();

	int getDropAction();

	void acceptDrag(int action);

	void dropComplete(boolean success);
}
