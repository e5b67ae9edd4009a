package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A row of fields along the bottom of a window, kept to the right; each field gets a sunken
 * frame.
 */
@SuppressWarnings("serial")
public class StatusBar extends JPanel {

	public StatusBar() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		add(Box.createHorizontalGlue());
	}

	public void addField(Component field) {
		if (field instanceof JComponent)
			((JComponent) field).setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1, 2, 1, 2)));
		add(field);
	}

	/**
	 * Height is capped at the preferred height, so the bar does not stretch.
	 */
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}
}
