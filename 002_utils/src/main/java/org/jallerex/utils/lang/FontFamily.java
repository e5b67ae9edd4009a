package org.jallerex.utils.lang;

/**
 * The name of a font family, as a value of its own type so that editors can tell it from a plain
 * string.
 */
public class FontFamily {
	private final String name;

	public FontFamily(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FontFamily && name.equals(((FontFamily) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
