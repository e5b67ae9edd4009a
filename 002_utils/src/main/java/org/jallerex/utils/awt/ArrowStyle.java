package org.jallerex.utils.awt;

import java.util.Locale;

import javax.swing.Icon;

import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.ContextIconProvider;
import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.lang.TitleProvider;

/**
 * Стиль стрелки (для отрезка).
 *
 */
public enum ArrowStyle implements IconProvider, ContextIconProvider, TitleProvider {
	/** нет стрелки */
	none,
	/** большая полная стрелка */
	full,
	/** маленькая закрашенная стрелка */
	closed,
	/** маленькая открытая стрелка */
	open,
	/** малый закрашенный кружок */
	circle,
	/** большой открытый кружок */
	round,
	/** большой закрашенный кружок с центром, совпадающим с концом отрезка */
	centeredRound;
	
	@Override
	public Icon getIcon() {
		// The icon resource is the constant name plus ".png", looked up next to this class, e.g.
		// "open.png".
		return ResourceManager.getIcon(toString() + ".png", getClass());
	}

	@Override
	public String getTitle(Locale locale) {
		// The constant name is the key of the localized title.
		return MyLocalizable.s(getClass(), locale, toString());
	}

	@Override
	public Icon getIcon(Object context) {
		// A Boolean context true selects the reversed icon, e.g. "openRev.png". Any other context,
		// null included, gives no icon.
		if (context instanceof Boolean) {
			boolean reverse = (Boolean)context;
			return ResourceManager.getIcon(toString() + (reverse ? "Rev" : "") + ".png", getClass());
		}
		return null;
	}

	/**
	 * Является ли стиль окружающим конечную точку отрезка.
	 * @return <code>true</code>, если стиль круглый
	 */
	public boolean isCircular() {
		return this == ArrowStyle.round || this == ArrowStyle.circle || this == ArrowStyle.centeredRound;
	}
}
