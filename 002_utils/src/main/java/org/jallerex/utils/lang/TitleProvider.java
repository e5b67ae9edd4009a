package org.jallerex.utils.lang;

import java.util.Locale;

/**
 * An object that has a title to show, in the given locale.
 */
public interface TitleProvider {
	String getTitle(Locale locale);
}
