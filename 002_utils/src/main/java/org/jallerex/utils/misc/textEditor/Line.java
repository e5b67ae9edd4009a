package org.jallerex.utils.misc.textEditor;

import org.jallerex.utils.lang.IntRange;

/**
 * A line of text in runs: attributes[0] paints from the start up to starts[0], attributes[i] from
 * starts[i-1] up to starts[i], and the last attribute to the end. Edits move the run boundaries
 * along with the text.
 */
public class Line implements ILine {
	private StringBuilder text;
	private Attribute[] attributes;
	private int[] starts;

	public Line(String text) {
		this(text, new Attribute[] { BasicAttribute.NULL }, new int[0]);
	}

	public Line(String text, Attribute[] attributes, int[] starts) {
		this.text = new StringBuilder(text);
		this.attributes = attributes;
		this.starts = starts;
	}

	@Override
	public String getText() {
		return text.toString();
	}

	@Override
	public void insertText(int x, String text) {
		this.text.insert(x, text);
		for (int i = 0; i < starts.length; i++) {
			if (starts[i] > x) starts[i] += text.length();
		}
	}

	@Override
	public void delete(IntRange range) {
		text.delete(range.getFrom(), range.getTo());
		for (int i = 0; i < starts.length; i++) {
			if (starts[i] > range.getFrom()) starts[i] = Math.max(range.getFrom(), starts[i] - range.getWidth());
		}
	}

	@Override
	public Attribute getAttribute(int x) {
		int i = 0;
		while (i < starts.length && x >= starts[i]) i++;
		return attributes[i];
	}
}
