/*
 * A titled panel with fixed empty-border padding: top 5, left 3, bottom 3, right 1.
 */
package jmgr.gui;

import javax.swing.border.EmptyBorder;

import org.jallerex.utils.swing.CompactTitlePanel;

public class Frame extends CompactTitlePanel {

	public Frame(String title) {
	    super(title, null, new EmptyBorder(5, 3, 3, 1));
    }

}
