package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small filled triangle pointing in the given direction, in the component's foreground colour.
 */
public class ArrowIcon implements Icon {
	public enum Type {
		LEFT, RIGHT, UP, DOWN
	}

	private static final int SIZE = 9;
	private final Type type;

	public ArrowIcon(Type type) {
		this.type = type;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(c.isEnabled() ? c.getForeground() : c.getBackground().darker());
		// The triangle is 5 pixels deep, centred in the 9 pixel square.
		int[] a = { 0, SIZE - 1, SIZE / 2 }, c2 = { 2, 2, 6 }, c6 = { 6, 6, 2 };
		int[] xs, ys;
		switch (type) {
		case LEFT:
			xs = c6;
			ys = a;
			break;
		case RIGHT:
			xs = c2;
			ys = a;
			break;
		case UP:
			xs = a;
			ys = c6;
			break;
		default:
			xs = a;
			ys = c2;
		}
		g.translate(x, y);
		g.fillPolygon(xs, ys, 3);
		g.translate(-x, -y);
	}

	public int getIconWidth() {
		return SIZE;
	}

	public int getIconHeight() {
		return SIZE;
	}
}
