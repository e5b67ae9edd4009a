package org.jallerex.utils.lang;

/**
 * What the running program may do.
 */
public class SystemStatus {
	private static Boolean accessControl;

	/**
	 * True when the program runs under access control (e.g. started through Java Web Start
	 * without full permissions), which it notices by being refused the user's home directory.
	 */
	public static synchronized boolean isAccessControl() {
		if (accessControl == null) {
			try {
				System.getProperty("user.home");
				accessControl = false;
			}
			catch (SecurityException e) {
				accessControl = true;
			}
		}
		return accessControl;
	}
}
