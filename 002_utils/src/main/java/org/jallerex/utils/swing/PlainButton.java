package org.jallerex.utils.swing;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Flat button showing only its action's icon, with no border or background, that keeps the focus
 * where it was.
 */
public class PlainButton extends JButton {
	public PlainButton(Action action) {
		super(action);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
		setMargin(new Insets(0, 0, 0, 0));
	}
}
