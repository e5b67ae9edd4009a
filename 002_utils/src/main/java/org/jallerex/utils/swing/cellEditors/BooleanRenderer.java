/*
 * Renders a table cell as a check box ticked when the value is Boolean.TRUE, using the table's
 * selection or normal colours and a focus border. When built as inherited, it washes its left edge
 * with a half-transparent coat of its own background to look faded.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial") 
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {
	/**
	 * Set only through the constructor; it switches on the faded overlay in paint.
	 */
	private boolean inherited;
	/**
	 * Both constructors turn on border painting, so the focus border shows.
	 */
	public BooleanRenderer() { setBorderPainted(true); }
	public BooleanRenderer(boolean inherited) { this.inherited = inherited; setBorderPainted(true); }

	public boolean isInherited() { return inherited; }
	/**
	 * A 1-pixel empty border, shared by all instances, that keeps the layout the same as the focus
	 * border.
	 */
	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Color back;
		if (isSelected) { setForeground(table.getSelectionForeground()); back = table.getSelectionBackground(); } 
		else { setForeground(table.getForeground()); back = table.getBackground(); }
		setBackground(back);
		// Boolean.TRUE.equals treats null and any non-Boolean value as unticked.
		setSelected(Boolean.TRUE.equals(value));
		if (hasFocus) setBorder(UIManager.getBorder("Table.focusCellHighlightBorder")); else setBorder(noFocusBorder);
		return this;
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (inherited) {
			Color back = getBackground();
			// Same background colour with alpha 128, about half transparent, painted over the
			// first 20 pixels, where the box sits.
			back = new Color(back.getRed(), back.getGreen(), back.getBlue(), 128);
			Color oldColor = g.getColor();
			g.setColor(back);
			g.fillRect(0, 0, 20, getHeight());
			g.setColor(oldColor);
		}
	}
}
