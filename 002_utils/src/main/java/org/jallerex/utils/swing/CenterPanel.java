package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Horizontal row with glue on both sides, so its component stays centred.
 */
@SuppressWarnings("serial")
public class CenterPanel extends JPanel {

	public CenterPanel(Component component) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(component);
		add(Box.createHorizontalGlue());
	}

	/**
	 * Height is capped at the preferred height, as in LeftPanel.
	 */
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}
}
