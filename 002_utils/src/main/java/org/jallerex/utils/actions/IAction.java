package org.jallerex.utils.actions;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A command found as a plug-in class in a jar; SwingAction shows it on a button or menu item and
 * runs it on the component it belongs to.
 */
public interface IAction {
	String getTitle();

	KeyStroke getAcc();

	Icon getIcon();

	String getTooltipText();

	void run(Component component);
}
