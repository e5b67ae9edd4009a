package org.jallerex.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Null object output stream factory.
 * Registers created paths and discards all written data.
 *
 */
public class NullOutputStreamFactory extends AbstractOutputStreamFactory {

	public OutputStream createFile(String localPath) {
		// The path is registered before the sink is returned, so it is recorded even though
		// written data is discarded.
		registerLocalPath(localPath);
		return new NullOutputStream();
	}

	public OutputStream createFile(String localPath, long size, long crc) {
		// The size and checksum arguments are ignored.
		return createFile(localPath);
	}
	
	public OutputStream createFile(String localPath, long timeStamp) {
		return createFile(localPath);
	}

	public OutputStream createFile(String localPath, File path) throws IOException {
		return createFile(localPath);
	}

	public void closeStream(OutputStream stream) {
		// Do nothing.
	}

	public void closeWriter(Writer writer) throws IOException {
		// Do nothing.
	}

	public void close() {
		// Do nothing.
	}
}
