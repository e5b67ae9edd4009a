package org.jallerex.utils.swing;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A BLPanel with a thin light grey line on each chosen side, in the order left, top, right,
 * bottom.
 */
public class BorderPanel extends BLPanel {
	public BorderPanel(boolean left, boolean top, boolean right, boolean bottom) {
		setBorder(new MatteBorder(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0, Color.LIGHT_GRAY));
	}
}
