/*
 * Stacks components in one GridBagLayout column from the top down, each stretched across the width
 * with a bottom inset of pad pixels. A glue filler with vertical weight follows them to take the
 * spare height. setPad and setFill rebuild the constraint context, so only components placed after
 * the call get the new values.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class TopPanel extends JPanel {

	private GBContext c;
	private int pad = 5;
	private int fill = GridBagConstraints.BOTH;

	public TopPanel(Component... components) {
		super(new GridBagLayout());
		setComponents(components);
	}

	public TopPanel setPad(int pad) {
		this.pad = pad;
		updateContext();
		return this;
	}

	public TopPanel setFill(int fill) {
		this.fill = fill;
		updateContext();
		return this;
	}

	public void setComponents(Component... components) {
		updateContext();
		for (Component comp : components)
			add(comp, c.next());
		// trailing glue takes the remaining height so components stay at the top
		add(Box.createGlue(), c.weighty(1).insets(0, 0, 0, 0).next());
	}

	private void updateContext() {
		c = new GBContext(1).setFill(fill).setWeightX(1).setInsets(new Insets(0, 0, pad, 0));
	}

	@Override
	public Component add(Component comp) {
		// Inserts at the index of the last child, which is the trailing glue, so the glue stays
		// last; on an empty panel the index is -1 and Container.add appends.
		add(comp, c.next(), getComponentCount() - 1);
		return comp;
	}

	public TopPanel setBrdr(Border border) {
		super.setBorder(border);
		return this;
	}
}
