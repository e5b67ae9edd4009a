package org.jallerex.utils.swing;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A menu item driven by its action. MyMenu.refreshItems updates its text and enabled state from
 * the action each time the menu opens.
 */
public class MyMenuItem extends JMenuItem {
	public MyMenuItem(Action action) {
		super(action);
	}
}
