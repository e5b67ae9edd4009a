package org.jallerex.utils.swing;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

/**
 * Shares one UI action map per defaults key between components.
 */
@SuppressWarnings("serial")
public class LazyActionMap extends ActionMapUIResource {

	/**
	 * Installs the look and feel's action map stored under defaultsKey as the component's UI
	 * action map. When the look and feel has none, an empty map is stored under the key first.
	 * loaderClass is the UI class whose actions the key names.
	 */
	public static void installLazyActionMap(JComponent c, Class loaderClass, String defaultsKey) {
		ActionMap map = (ActionMap) UIManager.get(defaultsKey);
		if (map == null) {
			map = new LazyActionMap();
			UIManager.getLookAndFeelDefaults().put(defaultsKey, map);
		}
		SwingUtilities.replaceUIActionMap(c, map);
	}
}
