package org.jallerex.utils.lang;

import java.util.Locale;

/**
 * An object that has a tooltip to show, in the given locale.
 */
public interface TooltipProvider {
	String getTooltip(Locale locale);
}
