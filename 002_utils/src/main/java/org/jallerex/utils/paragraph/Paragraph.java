package org.jallerex.utils.paragraph;

/**
 * Plain-text paragraph wrapping.
 */
public class Paragraph {

	/**
	 * Wraps with "\n" line ends.
	 */
	public static String format(String text, int lineLength) {
		return format(text, lineLength, "\n");
	}

	/**
	 * Breaks each line of text at spaces so that no line is longer than lineLength, unless a
	 * single word is longer. Line breaks already in the text are kept; every line end of the
	 * result is lineSeparator. E.g. "aa bb cc" at length 5 gives "aa bb" and "cc".
	 */
	public static String format(String text, int lineLength, String lineSeparator) {
		StringBuilder b = new StringBuilder();
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0)
				b.append(lineSeparator);
			int length = 0;
			for (String word : lines[l].trim().split(" +")) {
				if (word.isEmpty())
					continue;
				if (length > 0 && length + 1 + word.length() > lineLength) {
					b.append(lineSeparator);
					length = 0;
				} else if (length > 0) {
					b.append(' ');
					length++;
				}
				b.append(word);
				length += word.length();
			}
		}
		return b.toString();
	}
}
