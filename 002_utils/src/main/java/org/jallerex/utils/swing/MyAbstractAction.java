/*
 * Builds Swing actions by storing text, icon, tooltip and accelerator under the standard
 * AbstractAction property keys. The localized constructors derive everything from one keyword: the
 * icon comes from ResourceManager as keyword plus ".png" relative to the localizer's class, the
 * name from MyLocalizable, and the tooltip from the keyword plus "Hint".
 */
package org.jallerex.utils.swing;

import java.io.FileNotFoundException;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.ResourceManager;

/**
 * Simplifies programming with {@code AbstractAction}.
 */
@SuppressWarnings("all")
abstract public class MyAbstractAction extends AbstractAction {

	@SuppressWarnings("deprecation")
	public MyAbstractAction(Icon icon) {
		super(null, icon);
	}
	
	public MyAbstractAction(String text, Icon icon, String tooltip) {
		super(null, icon);
		putValue(NAME, text);
		putValue(SHORT_DESCRIPTION, tooltip);
	}
	
	public MyAbstractAction(String text, Icon icon) {
		super(text, icon);
	}
	
	public MyAbstractAction(String text, String tooltip) {
		putValue(NAME, text);
		putValue(SHORT_DESCRIPTION, tooltip);
	}

	public MyAbstractAction(String text, KeyStroke ks) {
		super(text);
		putValue(ACCELERATOR_KEY, ks);
	}

	public MyAbstractAction(String text, Icon icon, KeyStroke ks) {
		super(text, icon);
		putValue(ACCELERATOR_KEY, ks);
	}
	
	public MyAbstractAction(Icon icon, String tooltip) {
		super(null, icon);
		putValue(SHORT_DESCRIPTION, tooltip);
	}
	
	public MyAbstractAction(String keyword, MyLocalizable m) {
		super(null);
		// A missing icon file only leaves SMALL_ICON unset when the RuntimeException's cause is a
		// FileNotFoundException. Any other failure is rethrown.
		try {
			putValue(SMALL_ICON,
			  ResourceManager.getIcon(keyword + ".png", m.getClazz()));
		} catch (RuntimeException e) {
			if (!(e.getCause() instanceof FileNotFoundException)) {
				throw e;
			}
		}
		putValue(NAME, m.s(keyword));
		// For the keyword "open" the tooltip key is "openHint". If that lookup throws
		// MissingResourceException, SHORT_DESCRIPTION stays unset.
		try {
			putValue(SHORT_DESCRIPTION, m.s(keyword + "Hint"));
		} catch (MissingResourceException e) {
			// Not have a hint
		}
	}
	
	public MyAbstractAction(String keyword, Class clazz) {
	}
	public MyAbstractAction(String keyword, MyLocalizable m, Object... args) {
		super(null);
		try {
			putValue(SMALL_ICON,
			  ResourceManager.safeGetIcon(keyword + ".png", m.getClazz()));
		} catch (RuntimeException e) {
			if (!(e.getCause() instanceof FileNotFoundException)) {
				throw e;
			}
		}
		// The format arguments are applied to the name only. The hint is looked up without them.
		putValue(NAME, m.s(keyword, args));
		try {
			putValue(SHORT_DESCRIPTION, m.s(keyword + "Hint"));
		} catch (MissingResourceException e) {
			// Not have a hint
		}
	}
	
	public MyAbstractAction(String text) {
		super(text);
	}
	
	/**
	 * Reports false unless a subclass overrides it.
	 */
	public boolean isSelected() {
		return false;
	}
}
