package org.jallerex.utils.lang;

/**
 * Access to the runtime that also works under access control.
 */
public class RuntimeUtils {
	/**
	 * A system property, or null when it is unset or may not be read.
	 */
	public static String getProperty(String name) {
		try {
			return System.getProperty(name);
		}
		catch (SecurityException e) {
			return null;
		}
	}
}
