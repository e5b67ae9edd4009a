package org.jallerex.utils.swing;

import javax.swing.AbstractAction;

/**
 * Action shown as an arrow icon; subclasses say what the arrow does.
 */
public abstract class ArrowAction extends AbstractAction {
	public ArrowAction(ArrowIcon.Type type) {
		super(null, new ArrowIcon(type));
	}
}
