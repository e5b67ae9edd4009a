package org.jallerex.utils.swing;

import javax.swing.JComponent;

/** The class {@link MouseAdapter} simplify work with MouseListener and MouseMotionListener. Just install component as follows:
{@code MouseAdapter ma = new MouseAdapter() {};}
{@code ma.install(button);}*/
public class MouseAdapter extends java.awt.event.MouseAdapter {
	/**
	 * Registers for clicks and motion only; wheel events need install(comp, true).
	 */
	public void install(JComponent comp) {
		install(comp, false);
	}
	
	public void install(JComponent comp, boolean mouseWheel) {
		comp.addMouseListener(this);
		comp.addMouseMotionListener(this);
		if (mouseWheel) {
			comp.addMouseWheelListener(this);
		}
	}
	
}
