/*
 * One reused check box renders the cells of any JTable or JList. Each call asks overridable hooks
 * whether the box is checked, whether it is enabled (tables only) and what text to show.
 * configureRenderer then copies colours, font and a focus border from the host component and
 * returns this same instance. By default boxes are unchecked and show String.valueOf of the value.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CheckRendererComponent extends JCheckBox implements TableCellRenderer, ListCellRenderer {
	/**
	 * One-pixel empty border used for cells without focus.
	 */
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	/**
	 * The context-specific hooks fall back to the value-only versions, so a subclass can override
	 * at either level.
	 */
	protected boolean isSelected(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return isSelected(value);
	}

	protected boolean isSelected(JList list, Object value, boolean isSelected, boolean hasFocus, int index) {
		return isSelected(value);
	}

	protected boolean isSelected(Object value) {
		return false;
	}

	protected String getCellText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return getCellText(value);
	}

	protected String getCellText(JList list, Object value, boolean isSelected, boolean hasFocus, int index) {
		return getCellText(value);
	}

	protected String getCellText(Object value) {
		// A null value shows as the text "null".
		return String.valueOf(value);
	}
	
	public Object getEditorValue() {
		return null;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		boolean isChecked = isSelected(table, value, isSelected, hasFocus, row, column);
		boolean isEnabled = isEnabled(table, value, isSelected, hasFocus, row, column);
		String text = getCellText(table, value, isSelected, hasFocus, row, column);
		boolean isEditable = table.isCellEditable(row, column);
		return configureRenderer(table, isSelected, isChecked, isEnabled, hasFocus, isEditable, text);
	}

	protected boolean isEnabled(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return true;
	}

	/**
	 * Colours come from the host component on every call, because the single instance is shared by
	 * every cell and must be reset fully before it is returned.
	 */
	private Component configureRenderer(JComponent comp, boolean isSelected, boolean isChecked, boolean isEnabled, boolean hasFocus, boolean isEditable, String text) {
		setSelected(isChecked);
		setEnabled(isEnabled);

		// Selected cells use the host's selection colours even when disabled; unselected disabled
		// cells take the look-and-feel's Label.disabledForeground.
		if (isSelected) {
			super.setForeground(getSelectionForeground(comp));
			super.setBackground(getSelectionBackground(comp));
		} else {
			if (!isEnabled) {
				super.setForeground(UIManager.getColor("Label.disabledForeground"));
			} else {
				super.setForeground(comp.getForeground());
			}

			super.setBackground(comp.getBackground());
		}

		setFont(comp.getFont());

		if (hasFocus) {
			// Prefers the selected-focus border and falls back to the plain focus border when the
			// look-and-feel defines none; lists use these Table keys too.
			Border border = null;
			if (isSelected) {
				border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
			}
			if (border == null) {
				border = UIManager.getBorder("Table.focusCellHighlightBorder");
			}
			setBorder(border);

			// Focused, unselected, editable cells take the look-and-feel focus colours, each only
			// if it is defined.
			if (!isSelected && isEditable) {
				Color col = UIManager.getColor("Table.focusCellForeground");
				if (col != null) {
					super.setForeground(col);
				}
				col = UIManager.getColor("Table.focusCellBackground");
				if (col != null) {
					super.setBackground(col);
				}
			}
		} else {
			setBorder(NO_FOCUS_BORDER);
		}

		setText(text);

		return this;
	}

	private Color getSelectionForeground(JComponent comp) {
		// Only JTable and JList hosts are supported; any other component raises
		// UnsupportedOperationException.
		if (comp instanceof JTable) {
			return ((JTable) comp).getSelectionForeground();
		} else if (comp instanceof JList) {
			return ((JList) comp).getSelectionForeground();
		} else {
			throw new UnsupportedOperationException();
		}
	}

	private Color getSelectionBackground(JComponent comp) {
		if (comp instanceof JTable) {
			return ((JTable) comp).getSelectionBackground();
		} else if (comp instanceof JList) {
			return ((JList) comp).getSelectionBackground();
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		boolean isChecked = isSelected(list, value, isSelected, cellHasFocus, index);
		String text = getCellText(list, value, isSelected, cellHasFocus, index);
		// Lists are always treated as enabled and editable, so a focused unselected list cell also
		// gets the focus colours.
		boolean isEditable = true;

		return configureRenderer(list, isSelected, isChecked, true, cellHasFocus, isEditable, text);
	}

}
