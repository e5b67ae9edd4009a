/*
 * Lays several icons side by side, pad pixels apart, and centres each one vertically within the
 * tallest.
 */
package org.jallerex.utils.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jallerex.utils.lang.ArrayUtils;

public class CompoundIcon implements Icon {
	private Icon[] icons;
	private int width;
	private int height;
	private int pad;

	public CompoundIcon(int pad, Icon... icons) {
		this.icons = icons;
		this.pad = pad;
		for (int i = 0; i < this.icons.length; i++) {
			if (this.icons[i] == null) {
				// The i-- makes the loop check index i again after a deletion, because the next
				// element moves into that slot.
				this.icons = ArrayUtils.deleteValue(this.icons, i--);
			}
		}
		// For example, widths 16 and 10 with pad 2 give (2-1)*2+16+10 = 28.
		width += (this.icons.length - 1) * pad;
		for (Icon icon : this.icons) {
			width += icon.getIconWidth();
			height = Math.max(height, icon.getIconHeight());
		}
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		for (Icon icon : icons) {
			icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
			x += icon.getIconWidth() + pad;
		}
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
