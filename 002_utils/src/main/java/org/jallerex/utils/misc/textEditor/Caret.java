package org.jallerex.utils.misc.textEditor;

/**
 * Immutable position in a text: x is the column, y the line, both from 0.
 */
public class Caret {
	private final int x, y;

	public Caret(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Strictly before: an earlier line, or the same line and a smaller column.
	 */
	public boolean isBefore(Caret caret) {
		return y < caret.y || (y == caret.y && x < caret.x);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Caret && ((Caret) obj).x == x && ((Caret) obj).y == y;
	}

	@Override
	public int hashCode() {
		return y * 31 + x;
	}

	@Override
	public String toString() {
		return "[" + x + ", " + y + "]";
	}
}
