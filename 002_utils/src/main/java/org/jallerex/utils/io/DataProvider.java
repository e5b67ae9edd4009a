package org.jallerex.utils.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes its data to a stream it does not own.
 */
public interface DataProvider {

	void provideData(OutputStream stream) throws IOException;
}
