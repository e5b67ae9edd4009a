package org.jallerex.utils.swing;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * JSplitPane that redraws its sides while the divider is dragged.
 */
public class MySplitPane extends JSplitPane {

	public MySplitPane(int orientation, Component left, Component right) {
		super(orientation, true, left, right);
	}
}
