package org.jallerex.utils.misc.textEditor;

import java.awt.Color;
import java.util.EnumSet;

/**
 * How a run of a line is painted.
 */
public interface Attribute {
	Color getColor();

	EnumSet<AttributeFlag> getFlags();
}
