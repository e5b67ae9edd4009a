/*
 * Renders Point values in table cells as the x coordinate, a comma and a space, then the y
 * coordinate. Font and icon handling come from RendererBase. Any value that is not a Point yields
 * null text.
 */
package org.jallerex.utils.swing.cellEditors;

import javax.swing.JTable;

import org.jallerex.utils.geom.geom2d.Point;

public class PointCellRenderer extends RendererBase {
	public PointCellRenderer(boolean inherited) {
		super(inherited);
	}

	@Override
	protected String getCellText(JTable table, Object value, int row, int column) {
		return value instanceof Point ? getPointText((Point) value) : null;
	}

	public static String getPointText(Point p) {
		return new StringBuilder().append(p.getX()).append(", ").append(p.getY()).toString();
	}
}
