package org.jallerex.utils.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Calls doubleClicked on a double click of the left button.
 */
public abstract class DoubleClickTrigger extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
			doubleClicked(e);
	}

	protected abstract void doubleClicked(MouseEvent e);
}
