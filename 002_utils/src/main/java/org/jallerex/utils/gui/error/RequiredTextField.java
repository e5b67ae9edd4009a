/*
 * Text field that reports an error while its trimmed text is empty.
 */
package org.jallerex.utils.gui.error;

@SuppressWarnings("serial")
public class RequiredTextField extends ETextField {

    public RequiredTextField() {
    }
    
    public RequiredTextField(String value) {
        super(value);
    }
    
    public String getMessage() {
        // Whitespace-only input counts as missing.
        if (getText().trim().length() == 0)
            return "This field is required";
        else
            return null;
    }
    
}
