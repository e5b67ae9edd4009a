package org.jallerex.utils.swing;

/**
 * Components told by MySwingUtils.notifyDispose that their window is disposed.
 */
public interface DisposeListener {
	void disposed();
}
