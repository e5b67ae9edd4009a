package org.jallerex.utils.gui.hintList;

/**
 * Told of the object picked from a hint list.
 */
public interface ObjectSelectedListener {
	void objectSelected(Object object);
}
