/*
 * Panel on a BorderLayout with chainable methods that each place one component in a region and
 * return the panel.
 */
package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.border.Border;

public class BLPanel extends MyPanel {
	/**
	 * Only this constructor turns opacity off; the gap constructors leave opacity as the
	 * superclass sets it.
	 */
	public BLPanel() {
		super(new BorderLayout());
		setOpaque(false);
	}

	public BLPanel(int hgap, int lgap) {
		super(new BorderLayout(hgap, lgap));
	}
	
	public BLPanel(int gap) {
		super(new BorderLayout(gap, gap));
	}

	/**
	 * Uses the orientation-relative constraint, so under a right-to-left orientation this
	 * component goes on the right.
	 */
	public BLPanel left(Component c) {
		add(c, BorderLayout.BEFORE_LINE_BEGINS);
		return this;
	}

	public BLPanel right(Component c) {
		add(c, BorderLayout.AFTER_LINE_ENDS);
		return this;
	}

	public BLPanel top(Component c) {
		add(c, BorderLayout.BEFORE_FIRST_LINE);
		return this;
	}

	public BLPanel bottom(Component c) {
		add(c, BorderLayout.AFTER_LAST_LINE);
		return this;
	}

	public BLPanel center(Component c) {
		add(c, BorderLayout.CENTER);
		return this;
	}

	@Override
	public BLPanel setBrdr(Border border) {
		return (BLPanel) super.setBrdr(border);
	}
	
	@Override
	public BLPanel setBrdr(int gap) {
		return (BLPanel) super.setBrdr(gap);
	}
}
