package org.jallerex.utils.swing;

/**
 * Components that rebuild their look when MySwingUtils.reconfigure walks their window.
 */
public interface IReconfigurable {
	void reconfigure();
}
