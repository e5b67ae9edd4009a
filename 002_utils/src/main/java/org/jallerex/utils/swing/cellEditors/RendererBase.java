/*
 * Base table cell renderer that shows a cell's own values in bold and inherited values in italic,
 * and marks Formula values with a small "A" icon. Subclasses override getCellText to format their
 * type, and can read isInheried and getLocale while doing so.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.swing.SimpleTableCellRenderer;

public class RendererBase extends SimpleTableCellRenderer {
	/**
	 * Resolved once, when the class loads, from the look-and-feel label font. A later
	 * look-and-feel change does not update it.
	 */
	public static final Font LABEL_FONT = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
	private boolean inherited;

	public RendererBase(boolean inherited) {
		this.inherited = inherited;
	}

	/**
	 * Leaves inherited false, which gives bold text.
	 */
	public RendererBase() {
	}

	@Override
	protected Icon getCellIcon(Object value) {
		if (value instanceof Formula) {
			return new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// The graphics font is saved and restored so the marker's 10-point font does
					// not carry over into later painting.
					Font oldFont = g.getFont();
					g.setFont(new Font("Dialog", Font.PLAIN, 10));
					// In a selected row the marker uses the table's selection foreground so it
					// stays readable against the highlight. Otherwise it is red.
					if (isSelected) {
						g.setColor(table.getSelectionForeground());
					}
					else {
						g.setColor(Color.RED);
					}
					MySwingUtils.setTextAntialiasing(g, true);
					g.drawString("A", x + 2, y + 8);
					g.setFont(oldFont);
				}

				@Override
				public int getIconWidth() {
					return 8;
				}

				@Override
				public int getIconHeight() {
					return 8;
				}
			};
		}
		return super.getCellIcon(value);
	}

	@Override
	protected Font getCellFont(JTable table, Object value, int row, int column) {
		// Derives from the shared label font on every call, so switching setInherited takes effect
		// the next time the cell is painted.
		return LABEL_FONT.deriveFont(!isInheried() ? Font.BOLD : Font.ITALIC);
	}

	protected boolean isInheried() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	protected Locale getLocale() {
		return ((JComponent) renderer).getLocale();
	}

}
