/*
 * Renders a table cell as a horizontal Box that subclasses fill with child components, coloured
 * for selection and bordered for focus. getTableCellRendererComponent builds a new panel on every
 * call, stores the text from the getCellText chain, then calls fillPanel and recolours the
 * children that fillPanel added. The text field is shared across calls and overwritten each time,
 * so getTitle returns the text of the last cell rendered.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.jallerex.utils.lang.TitleProvider;

public class PanelTableCellRenderer implements TableCellRenderer, TitleProvider
{
	public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
		boolean hasFocus, final int row, final int column)
	{
		Box panel = new Box(BoxLayout.X_AXIS)
		{
			// Tooltips are asked for after painting, so the box is first sized to the cell
			// rectangle and laid out again; without this the child bounds used for hit-testing
			// would not match the cell. It returns the tooltip of the first child containing the
			// mouse point, or null. Every child is cast to JComponent, so fillPanel must add only
			// JComponents.
			@Override public String getToolTipText(MouseEvent event)
			{
				setSize(table.getCellRect(row, column, false).getSize());
				doLayout();
				for (int i = 0; i < getComponentCount(); i++)
				{
					JComponent c = (JComponent) getComponent(i);
					if (c.getBounds().contains(event.getX(), event.getY()))
						return c.getToolTipText();
				}
				return null;
			}
		};
		panel.setOpaque(true);
		text = getCellText(table, value, isSelected, hasFocus, row, column);
		Color fore;
		if (isSelected)
		{
			fore = table.getSelectionForeground();
			panel.setBackground(table.getSelectionBackground());
		}
		else
		{
			fore = table.getForeground();
			panel.setForeground(table.getForeground());
			panel.setBackground(table.getBackground());
		}
		panel.setForeground(fore);
		Border border;
		if (hasFocus)
			border = UIManager.getBorder("Table.focusCellHighlightBorder");
		else
			border = noFocusBorder;
		panel.setBorder(border);
		
		fillPanel(panel, value);
		
		// This runs after fillPanel so that each added child takes the selection or normal
		// foreground, replacing any colour the child set itself.
		for (int i = 0; i < panel.getComponentCount(); i++)
			panel.getComponent(i).setForeground(fore);
		
		return panel;
	}
	/**
	 * The three overloads hand off from most to least context, so a subclass overrides whichever
	 * level it needs. The default gives "null" for a null value.
	 */
	protected String getCellText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return getCellText(value, row, column);
	}
	protected String getCellText(Object value, int row, int column)
	{
		return getCellText(value);
	}
	protected String getCellText(Object value)
	{
		return String.valueOf(value);
	}
	protected void fillPanel(Box panel, Object value)
	{
	}
	/**
	 * Keeps one pixel of left and right padding on cells without focus.
	 */
	private static final Border noFocusBorder = new EmptyBorder(0, 1, 0, 1);
	private String text;
	
	@Override public String getTitle(Locale locale)
	{
		return text;
	}
}
