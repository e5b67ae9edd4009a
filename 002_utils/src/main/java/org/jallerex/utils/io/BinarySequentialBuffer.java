/*
 * Holds a temporary file obtained from IOUtils.getTempFile at construction.
 */
package org.jallerex.utils.io;

import java.io.File;

public class BinarySequentialBuffer {
	private File id;

	public BinarySequentialBuffer() {
		id = IOUtils.getTempFile();
	}
}
