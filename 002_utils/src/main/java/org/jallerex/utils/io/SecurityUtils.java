package org.jallerex.utils.io;

import java.io.File;

/**
 * Checks of what the running code may do, also inside a sandbox (Web Start).
 */
public class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * Tells if the path can be written: the file, or its nearest existing ancestor directory,
	 * is writable. False where access control forbids the check.
	 */
	public static boolean isWritable(String path) {
		try {
			File file = new File(path).getAbsoluteFile();
			while (file != null && !file.exists()) {
				file = file.getParentFile();
			}
			return file != null && file.canWrite();
		} catch (SecurityException e) {
			return false;
		}
	}
}
