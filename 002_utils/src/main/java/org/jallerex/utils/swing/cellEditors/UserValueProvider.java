package org.jallerex.utils.swing.cellEditors;

import java.awt.Component;

/**
 * Asks the user for a new cell value, for example in a dialog over comp. REManager creates it
 * through its public no-argument constructor.
 */
public interface UserValueProvider {
	Object provideValue(Component comp, Object value);
}
