package org.jallerex.utils.lang;

/**
 * Thrown when a system of equations has no unique solution because its matrix is singular.
 */
public class SingularityException extends Exception {

    public SingularityException() {
        super("singular matrix");
    }
}
