package org.jallerex.utils.gui.error;

/**
 * A component that validates its own value. A null message means the value is valid.
 */
public interface ErrorManageable {

    public String getMessage();

    public Severity getSeverity();
}
