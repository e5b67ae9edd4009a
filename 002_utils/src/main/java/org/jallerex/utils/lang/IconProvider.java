package org.jallerex.utils.lang;

import javax.swing.Icon;

/**
 * An object that has an icon to show.
 */
public interface IconProvider {
	Icon getIcon();
}
