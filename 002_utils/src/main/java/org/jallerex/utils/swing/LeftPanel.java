/*
 * A horizontal row that packs its components to the left. A 5-pixel strut sits between neighbours
 * and a glue component is always last. add inserts before that glue, so the row stays
 * left-aligned. The maximum height is held at the preferred height, so the row does not stretch
 * vertically.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LeftPanel extends JPanel {
	public LeftPanel(Component... components) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// A single component goes through the overridden add. With no components, only the glue is
		// added.
		if (components.length != 1) {
			for (Component c : components) {
				if (getComponentCount() > 0) {
					super.add(createPad());
				}
				super.add(c);
			}
			super.add(createGlue());
			validate();
			return;
		}
		add(components[0]);
		super.add(createGlue());
		validate();
	}

	private Component createPad() {
		return Box.createHorizontalStrut(5);
	}

	private Component createGlue() {
		return Box.createHorizontalGlue();
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}

	@Override
	public Component add(Component c) {
		// Inserting at count-1 keeps the glue last. [A, glue] becomes [A, pad, B, glue], while
		// [glue] becomes [B, glue] with no pad.
		if (getComponentCount() > 1) {
			super.add(createPad(), getComponentCount() - 1);
		}
		super.add(c, getComponentCount() - 1);
		return c;
	}
	
	public LeftPanel setBrdr(Border border){
		super.setBorder(border);
		return this;
	}
}
