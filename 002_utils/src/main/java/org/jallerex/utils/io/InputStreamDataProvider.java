/*
 * Provides data by copying the wrapped input stream into the output stream handed to provideData
 * through IOUtils.copyStream.
 */
package org.jallerex.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamDataProvider implements DataProvider {
	private InputStream stream;

	public InputStreamDataProvider(InputStream stream) {
		this.stream = stream;
	}

	public void provideData(OutputStream stream) throws IOException {
		// The parameter shadows the field: stream is the destination and this.stream is the
		// wrapped input.
		IOUtils.copyStream(stream, this.stream);
	}
}
