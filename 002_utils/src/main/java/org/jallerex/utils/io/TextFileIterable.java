/*
 * Reads one line ahead so hasNext needs no I/O: the constructor reads the first line, and each
 * next returns the held line and reads the following one. Every iterator shares the one reader and
 * look-ahead, so a second iterator continues where the first stopped.
 */
package org.jallerex.utils.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jallerex.utils.lang.Exceptions;

/**
 * Iterates over lines in buffered text reader.
 *
 */
public class TextFileIterable implements Iterable<String> {

	private BufferedReader reader;
	private String line;

	public TextFileIterable(BufferedReader reader) throws IOException {
		this.reader = reader;
		line = reader.readLine();
	}

	public Iterator<String> iterator() {
		return new Iterator<String>() {
			public boolean hasNext() {
				if(line != null) {
					return true;
				}
				return false;
			}
			public String next() {
				String line = TextFileIterable.this.line;
				if(line == null) {
					throw new NoSuchElementException();
				}
				try {
					// The IOException is passed through Exceptions.wrap and thrown, since next
					// cannot declare a checked exception.
					TextFileIterable.this.line = reader.readLine();
				} catch (IOException e) {
					throw Exceptions.wrap(e);
				}
				return line;
			}
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
