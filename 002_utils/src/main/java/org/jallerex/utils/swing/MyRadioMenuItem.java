package org.jallerex.utils.swing;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

/**
 * Radio menu item driven by an action, which MyMenu refreshes each time its popup opens.
 */
public class MyRadioMenuItem extends JRadioButtonMenuItem {
	public MyRadioMenuItem(Action action) {
		super(action);
	}

	/**
	 * A MyAbstractAction tells whether the item is selected, as it does for a ToolbarButton.
	 */
	@Override
	public boolean isSelected() {
		Action action = getAction();
		return action instanceof MyAbstractAction ? ((MyAbstractAction) action).isSelected() : super.isSelected();
	}
}
