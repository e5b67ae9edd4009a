package org.jallerex.utils.lang;

import java.awt.Font;

/**
 * An object that has its own font to be shown in.
 */
public interface FontProvider {
	Font getFont();
}
