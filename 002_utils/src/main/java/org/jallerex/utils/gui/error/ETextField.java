/*
 * Text field whose problems always rank as errors; subclasses supply getMessage.
 */
package org.jallerex.utils.gui.error;

import org.jallerex.utils.swing.MyTextField;

public abstract class ETextField extends MyTextField implements ErrorManageable {

    public ETextField(String value) {
        super(value);
    }

    public ETextField() {
    }

    public Severity getSeverity() {
        return Severity.ERROR;
    }

}
