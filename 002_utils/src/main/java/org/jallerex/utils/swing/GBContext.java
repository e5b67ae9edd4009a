package org.jallerex.utils.swing;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Walks a GridBagLayout grid of a fixed number of columns cell by cell, wrapping to the next row.
 * Cells are placed relative to the component added before them, so a component inserted before
 * another one in the container also comes before it in the grid. The set* methods change the
 * defaults of every following cell; weightx, weighty, weight and insets apply to the next cell
 * only.
 */
public class GBContext {

	private final int columns;
	private int x;
	private final GridBagConstraints base = new GridBagConstraints();
	private GridBagConstraints cur = (GridBagConstraints) base.clone();

	public GBContext(int columns) {
		this.columns = columns;
	}

	public GBContext setFill(int fill) {
		base.fill = cur.fill = fill;
		return this;
	}

	public GBContext setFillBoth() {
		return setFill(GridBagConstraints.BOTH);
	}

	public GBContext setWeightX(double weightx) {
		base.weightx = cur.weightx = weightx;
		return this;
	}

	public GBContext setInsets(Insets insets) {
		base.insets = cur.insets = insets;
		return this;
	}

	public GBContext setInsets(int pad) {
		return setInsets(new Insets(pad, pad, pad, pad));
	}

	public GBContext weightx(double weightx) {
		cur.weightx = weightx;
		return this;
	}

	public GBContext weighty(double weighty) {
		cur.weighty = weighty;
		return this;
	}

	public GBContext weight(double weightx, double weighty) {
		return weightx(weightx).weighty(weighty);
	}

	public GBContext insets(int top, int left, int bottom, int right) {
		cur.insets = new Insets(top, left, bottom, right);
		return this;
	}

	/** Constraints of the next single cell. */
	public GridBagConstraints next() {
		return next(1, 1);
	}

	/** Constraints of the next cell spanning width columns and height rows. */
	public GridBagConstraints next(int width, int height) {
		GridBagConstraints c = cur;
		x += width;
		// The last cell of a row ends it.
		c.gridwidth = x >= columns ? GridBagConstraints.REMAINDER : width;
		c.gridheight = height;
		cur = (GridBagConstraints) base.clone();
		if (x >= columns) x = 0;
		return c;
	}
}
