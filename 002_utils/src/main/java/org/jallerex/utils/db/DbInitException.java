package org.jallerex.utils.db;

/**
 * The database file could not be opened or created.
 */
public class DbInitException extends Exception {
	public DbInitException(String message) {
		super(message);
	}

	public DbInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
