/*
 * A TitleProvider that returns the title given at construction for every locale.
 */
package org.jallerex.utils.lang;

import java.util.Locale;

public class ConstantTitleProvider implements TitleProvider {
	public ConstantTitleProvider(String title) {
		this.title = title;
	}
	public String getTitle(Locale locale) {
		return title;
	}

	private String title;

}
