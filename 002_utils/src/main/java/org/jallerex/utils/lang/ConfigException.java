package org.jallerex.utils.lang;

/**
 * A configuration file could not be read.
 */
@SuppressWarnings("serial")
public class ConfigException extends Exception {
	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
