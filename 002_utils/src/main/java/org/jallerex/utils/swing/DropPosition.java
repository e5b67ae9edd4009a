package org.jallerex.utils.swing;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.tree.TreePath;

/**
 * Where a drop lands relative to a tree row: the upper quarter of the row means above it, the
 * lower quarter below it, and the middle inside it.
 */
public class DropPosition {
	public enum Position {
		ABOVE, INSIDE, BELOW;

		/**
		 * Draws the drop marker over the row bounds: a line at the top or bottom edge, or a frame
		 * around the row. Changes the colour of g.
		 */
		public void drawBounds(Graphics g, Rectangle r) {
			g.setColor(SystemColor.textHighlight);
			switch (this) {
			case ABOVE:
				g.fillRect(r.x, r.y, r.width, 2);
				break;
			case BELOW:
				g.fillRect(r.x, r.y + r.height - 2, r.width, 2);
				break;
			default:
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			}
		}
	}

	private final Position position;
	private final TreePath path;

	public DropPosition(Rectangle bounds, Point location, TreePath path) {
		this.path = path;
		int y = location.y - bounds.y;
		int quarter = bounds.height / 4;
		position = y < quarter ? Position.ABOVE : y >= bounds.height - quarter ? Position.BELOW : Position.INSIDE;
	}

	public Position getPosition() {
		return position;
	}

	public TreePath getPath() {
		return path;
	}

	@Override
	public String toString() {
		return position + " " + path;
	}
}
