/*
 * Four page orientations, each giving a localized title looked up by its constant name and an icon
 * from a resource named after it, such as "portrait.png".
 */
package org.jallerex.utils.printing;

import java.util.Locale;

import javax.swing.Icon;

import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.lang.TitleProvider;

public enum Orientation implements TitleProvider, IconProvider {

	landscape,portrait,reversedLandscape,reversedPortrait;
	
	public String getTitle(Locale locale) {
		return MyLocalizable.s(getClass(),locale,this.toString());
	}

	public Icon getIcon() {
		return ResourceManager.getIcon(this+".png",getClass());
	}
	
}
