package org.jallerex.utils.swing;

/**
 * Thrown by a hook that refuses the operation about to run, which is then skipped.
 */
public class VetoOperationException extends Exception {
}
