/*
 * Pairs a text colour with a set of style flags; NULL is plain black with no flags.
 */
package org.jallerex.utils.misc.textEditor;

import java.awt.Color;
import java.util.Arrays;
import java.util.EnumSet;

public class BasicAttribute implements Attribute {
	public static final EnumSet<AttributeFlag> NONE = EnumSet.noneOf(AttributeFlag.class);
	public static final BasicAttribute NULL = new BasicAttribute(Color.BLACK);

	private Color color;
	/**
	 * The one-argument constructor leaves this as the shared NONE set.
	 */
	EnumSet<AttributeFlag> flags = NONE;

	public BasicAttribute(Color color) {
		this.color = color;
	}

	public BasicAttribute(Color color, AttributeFlag... flags) {
		this.color = color;
		// EnumSet.copyOf of an empty collection throws IllegalArgumentException, so this
		// constructor needs at least one flag.
		this.flags = EnumSet.copyOf(Arrays.asList(flags));
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public EnumSet<AttributeFlag> getFlags() {
		return flags;
	}
}
