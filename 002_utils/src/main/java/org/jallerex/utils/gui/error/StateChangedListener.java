package org.jallerex.utils.gui.error;

/**
 * Told by ErrorManager when the shown message changes.
 */
public interface StateChangedListener {

    public void stateChanged();
}
