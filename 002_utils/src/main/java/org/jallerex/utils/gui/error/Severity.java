/*
 * Message severities; declaration order sets rank, from NONE lowest to ERROR highest.
 */
package org.jallerex.utils.gui.error;

import javax.swing.Icon;

import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.lang.ResourceManager;

public enum Severity implements IconProvider {

    NONE, INFO, WARNING, ERROR;

    public static Severity fromString(String fieldName) {
        // Case-insensitive through toUpperCase; null gives NONE, and an unknown name throws
        // IllegalArgumentException from valueOf.
        return fieldName!=null ? valueOf(fieldName.toUpperCase()) : NONE;
    }
    
    public String toString() {
        return super.toString().toLowerCase();
    }

    public Icon getIcon() {
        // Loads the icon file named after the lower-case constant, for example "warning.png".
        return ResourceManager.getIcon(toString().toLowerCase() + ".png", getClass());
    }
}
