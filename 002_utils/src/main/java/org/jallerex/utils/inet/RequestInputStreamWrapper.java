/*
 * Splits a boundary-delimited request body into parts. The constructor reads the first line as the
 * boundary, nextEntry parses one part's header lines into a table, and nextStream returns a stream
 * over that part's data which ends before the next boundary. Calls go nextEntry, then nextStream,
 * then nextEntry again. Every reader shares the inner stream, so nextEntry first drains what is
 * left of the previous part's stream and the rest of its boundary line.
 */
package org.jallerex.utils.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.jallerex.utils.lang.StringUtils;

public class RequestInputStreamWrapper {
	private InputStream inner;
	private String delimiter;
	/**
	 * Chunk size for line reads; lines longer than this are assembled over several calls.
	 */
	private static final int LIMIT = 10;
	private byte[] buffer = new byte[LIMIT];
	private DataStream current;

	public RequestInputStreamWrapper(InputStream inner) throws IOException {
		this.inner = inner;
		String delimiterLine = readLine();
		// The CRLF before a boundary belongs to the boundary, so it is never handed out as data; a
		// first line of "--abc" gives the delimiter "\r\n--abc".
		this.delimiter = "\r\n" + delimiterLine;
	}

	/**
	 * Gathers chunks until one ends in '\n' or input runs out, drops the newline and removes a
	 * trailing "\r" through removeTail. At end of input it returns an empty string, which also
	 * ends the header loop.
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int read;
		boolean end = false;
		do {
			read = readLine(buffer, 0, buffer.length);
			if (read > 0) {
				if (buffer[read-1] == '\n') {
					read--;
					end = true;
				}
				stream.write(buffer, 0, read);
			}
		} while (read > 0 && !end);
		return StringUtils.removeTail(StringUtils.asText(stream.toByteArray()), "\r");
	}

	/**
	 * Collects header lines until an empty line or end of input. Later keys overwrite earlier
	 * ones. The rest of the previous part and of its boundary line is skipped first.
	 */
	public Hashtable<String, String> nextEntry() throws IOException {
		if (current != null) {
			while (current.read() != -1) {
			}
			current = null;
			// Skips what follows the delimiter on the boundary line, such as the CRLF after
			// "--abc" or the "--" and CRLF of a closing boundary.
			readLine();
		}
		Hashtable<String, String> table = new Hashtable<String, String>();
		String line;
		// An empty line ends the headers; end of input also yields an empty line, so the loop
		// stops there too.
		while ((line = readLine()).length() > 0) {
			appendVariables(table, line);
		}
		return table;
	}

	/**
	 * The buffer is exactly one delimiter long; its first bufferDataLength bytes are confirmed
	 * data, and the bytes up to bufferLength are a possible delimiter prefix held back for the
	 * next fill.
	 */
	private class DataStream extends InputStream {
		private byte[] buffer;
		private boolean found, end;
		int bufferPos;
		int bufferLength;
		int bufferDataLength;

		private DataStream() {
			buffer = new byte[delimiter.length()];
		}

		@Override public int read() throws IOException {
			do {
				if (bufferPos < bufferDataLength) {
					int value = buffer[bufferPos++];
					if (value < 0) {
						// Bytes are signed in Java, so they are mapped to 0..255 to keep -1 free
						// for end of stream.
						value += 256;
					}
					return value;
				}

				int oldData = 0;
				if (bufferDataLength < bufferLength) {
					System.arraycopy(buffer, bufferDataLength, buffer, 0, bufferLength - bufferDataLength);
					oldData = bufferLength - bufferDataLength;
				}
				bufferPos = 0;
				// Reading only up to one delimiter's length means the inner stream never moves
				// past a complete delimiter into the next part; with "\r\n--abc" (7 bytes) and
				// "\r\n" held back, at most 5 bytes are read.
				int read = inner.read(buffer, oldData, delimiter.length() - oldData);
				end = read == -1;
				bufferDataLength = bufferLength = oldData + Math.max(read, 0);

				// data stops where a (possibly partial) delimiter runs to the end of the buffer
				for (int i = 0; i < bufferLength; i++) {
					int matched = 0;
					// Example: buffer "xy\r\n--" against "\r\n--abc"; at i=2 four bytes match up
					// to the buffer end, so "xy" is data and "\r\n--" waits for more input.
					while (i + matched < bufferLength && buffer[i+matched] == delimiter.charAt(matched)) {
						matched++;
					}
					if (i + matched == bufferLength) {
						bufferDataLength = i;
						found = matched == delimiter.length();
						break;
					}
				}
				// at the end of the input a partial delimiter is data
				if (end && !found) {
					bufferDataLength = bufferLength;
				}
				// a partial delimiter alone is held back until more input decides it
			} while (bufferPos < bufferDataLength || !(found || end));
			return -1;
		}
	}

	/**
	 * Each call starts a fresh data stream at the current inner position, so the header lines must
	 * already be consumed by nextEntry.
	 */
	public InputStream nextStream() {
		current = new DataStream();
		return current;
	}

	private void appendVariables(Hashtable<String, String> table, String line) {
		String[] tokens = line.split(";");
		for (int i = 0; i < tokens.length; i++) {
			appendVariable(table, tokens[i].trim());
		}
	}

	private void appendVariable(Hashtable<String, String> table, String item) {
		// "name=\"f\"" splits on '=' and "Content-Type: text/plain" falls back to ':'; an item
		// that does not split into exactly two pieces, such as "form-data" or "a=b=c", is dropped.
		String[] tokens = item.split("=");
		if (tokens.length == 1) {
			tokens = item.split(":");
		}
		if (tokens.length == 2) {
			table.put(tokens[0].trim(), StringUtils.removeQuotes(tokens[1].trim()));
		}
	}

	/**
	 * Reads one byte at a time so it never consumes past a newline; it stops after '\n' or len
	 * bytes, returns 0 for len <= 0 and -1 when nothing is left.
	 */
	public int readLine(byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return 0;
		}
		int count = 0, c;
		while ((c = inner.read()) != -1) {
			b[off++] = (byte) c;
			count++;
			if (c == '\n' || count == len) {
				break;
			}
		}
		return count > 0 ? count : -1;
	}
}
