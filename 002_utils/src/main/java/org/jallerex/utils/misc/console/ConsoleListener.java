package org.jallerex.utils.misc.console;

/**
 * Told of each line the console receives; error is true for lines from stderr.
 */
public interface ConsoleListener {
	void messageAdded(String text, boolean error);
}
