package org.jallerex.utils.swing;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button with thin margins, for toolbars and rows of small commands.
 */
@SuppressWarnings("serial")
public class LowButton extends JButton {

	public LowButton(Action action) {
		super(action);
		setMargin(new Insets(1, 4, 1, 4));
	}
}
