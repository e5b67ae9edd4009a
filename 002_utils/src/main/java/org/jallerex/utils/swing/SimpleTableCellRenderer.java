/*
 * Renders JTable cells by reusing one TableRendererComponent, created in the constructor, and
 * reconfiguring it for each cell through a fixed series of overridable hooks.
 * getTableCellRendererComponent first stores the table and selection state in fields, so that
 * hooks taking only the value, such as getCellText(Object), can still reach the table. It then
 * asks for text, format, icon, font, alignment, border and colours in that order. A hook result of
 * null, or -1 for alignment, keeps the default. The full-argument hooks delegate to the value-only
 * ones by default, so a subclass can override either form.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.EnumSet;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.jallerex.utils.lang.FontProvider;
import org.jallerex.utils.lang.FormatProvider;
import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.lang.TitleProvider;

public class SimpleTableCellRenderer implements TableCellRenderer {

    /**
     * The one component returned for every cell. It keeps whatever was set on it for the previous
     * cell unless a later step sets it again.
     */
    protected TableRendererComponent renderer;
    /**
     * Overwritten at the start of every render, so these hold the most recently rendered cell
     * rather than a fixed table.
     */
    protected boolean isSelected;
    protected JTable table;

    protected String getCellText(JTable table, Object value, int row, int column) {
        return getCellText(value);
    }

    /**
     * Reads the table field to get the locale, so it relies on getTableCellRendererComponent
     * having run first. A null value reaches value.toString() only when wantsNullValue returns
     * true.
     */
    protected String getCellText(Object value) {
        if (value instanceof TitleProvider) {
            return ((TitleProvider) value).getTitle(table.getLocale());
        }
        return value.toString();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initialisers.
     */
    protected TableRendererComponent createRenderer() {
        return new MyTableCellRenderer(this);
    }

    protected Icon getCellIcon(JTable table, Object value, int row, int column) {
        return getCellIcon(value);
    }

    protected Icon getCellIcon(Object value) {
        return (value instanceof IconProvider) ? ((IconProvider) value).getIcon() : null;
    }

    /**
     * Selected cells get null here, so the table's selection foreground set during rendering
     * stays; only unselected cells reach the four-argument hook.
     */
    protected Color getCellForeground(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (isSelected) {
            return null;
        }
        return getCellForeground(table, value, row, column);
    }

    protected Color getCellForeground(JTable table, Object value, int row, int column) {
        return null;
    }

    public Border getCellBorder(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return null;
    }

    protected Color getCellBackground(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (isSelected) {
            return null;
        }
        return getCellBackground(table, value, row, column);
    }

    /**
     * -1 means leave the horizontal alignment unchanged; any other value is passed to
     * JLabel.setHorizontalAlignment.
     */
    protected int getCellAlignment(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        return -1;
    }

    protected Color getCellBackground(JTable table, Object value, int row, int column) {
        return null;
    }

    protected Font getCellFont(JTable table, Object value, int row, int column) {
        return getCellFont(value);
    }

    protected Font getCellFont(Object value) {
        return (value instanceof FontProvider) ? ((FontProvider) value).getFont() : null;
    }

    public EnumSet<FormatProvider.Format> getCellFormat(JTable table, Object value, int row, int column,
            boolean isSelected, boolean hasFocus) {
        return getCellFormat(value);
    }

    /**
     * Values that are not a FormatProvider get an empty set rather than null, so callers can call
     * contains without a check.
     */
    public EnumSet<FormatProvider.Format> getCellFormat(Object value) {

        if (value instanceof FormatProvider) {
            return ((FormatProvider) value).getFormat();
        }
        return EnumSet.noneOf(FormatProvider.Format.class);
    }

    protected String getCellTooltipText(JTable table, Object value, int row, int column) {
        return getCellTooltipText(value);
    }

    protected String getCellTooltipText(Object value) {
        return null;
    }

    /**
     * Return true to pass null values to getCellText; otherwise a null cell shows a single space.
     */
    protected boolean wantsNullValue() {
        return false;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        this.isSelected = isSelected;
        this.table = table;
        renderer.init(table, value, isSelected, hasFocus, row, column);

        String text;
        text = (value == null && !wantsNullValue()) ? " " : getCellText(table, value, row, column);

        EnumSet<FormatProvider.Format> format = getCellFormat(table, value, row, column, isSelected, hasFocus);
        // RIGHT is applied before getCellAlignment, so a non -1 alignment from that hook overrides
        // it for the same cell.
        if (format.contains(FormatProvider.Format.RIGHT)) {
            ((JLabel) renderer).setHorizontalAlignment(JLabel.RIGHT);
        }

        renderer.setText(SimpleListCellRenderer.modifyText(format, text, isSelected));
        renderer.setIcon(getCellIcon(table, value, row, column));
        Font font = getCellFont(table, value, row, column);
        int ali = getCellAlignment(table, value, isSelected, hasFocus, row, column);
        if (ali != -1) {
            if (renderer instanceof JLabel) {
                ((JLabel) renderer).setHorizontalAlignment(ali);
            }
        }
        // A null font leaves the component's current font in place.
        if (font != null) {
            renderer.setFont(font);
        }

        Border border = getCellBorder(table, value, isSelected, hasFocus, row, column);
        JComponent cRenderer = (JComponent) renderer;
        // Default colours and borders are applied only when the component is a JLabel; otherwise
        // the border from getCellBorder is set as returned, even if null.
        if (cRenderer instanceof JLabel) {

            // Base colours are reset on every call so that an override from the previous cell does
            // not carry over.
            if (isSelected) {
                cRenderer.setForeground(table.getSelectionForeground());
                cRenderer.setBackground(table.getSelectionBackground());
            } else {
                cRenderer.setForeground(table.getForeground());
                cRenderer.setBackground(table.getBackground());
            }

            // Priority order is the hook's border, then the look-and-feel focus border for the
            // focused cell, then the one-pixel empty noFocusBorder.
            if ((hasFocus) && (border == null)) {

                border = UIManager.getBorder("Table.focusCellHighlightBorder");
            } else if (border == null) {
                border = noFocusBorder;
            }
        }
        cRenderer.setBorder(border);

        // The colour hooks run after the defaults, so any non-null result replaces them. For a
        // selected cell the five-argument versions return null, so selection colours win unless
        // those versions are overridden.
        Color foreColor = getCellForeground(table, value, isSelected, hasFocus, row, column);
        Color backColor = getCellBackground(table, value, isSelected, hasFocus, row, column);
        if (foreColor != null) {
            ((JComponent) renderer).setForeground(foreColor);
        }
        if (backColor != null) {
            ((JComponent) renderer).setBackground(backColor);
        }

        return (Component) renderer;
    }

    /**
     * Gives empty text for every non-null value; a null value still shows one space through the
     * wantsNullValue path. For example, "abc" renders as "" and null renders as " ".
     */
    public static final TableCellRenderer BLANK = new SimpleTableCellRenderer() {
        protected String getCellText(Object value) {
            return "";
        }
    };

    /**
     * A single mutable border shared by every instance; it is used when there is no hook border
     * and no focus.
     */
    public static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    public SimpleTableCellRenderer() {
        this.renderer = createRenderer();
    }

    /**
     * Shows one space for every cell: non-null values get it through getCellText(Object), null
     * values through the wantsNullValue check.
     */
    public static class Null extends SimpleTableCellRenderer {

        protected String getCellText() {
            return " ";
        }

        protected String getCellText(Object value) {
            return getCellText();
        }
    }

    /**
     * Makes the value-only text hook abstract and public, so a subclass must supply text from the
     * value alone.
     */
    public static abstract class Simpler extends SimpleTableCellRenderer {
        protected String getCellText(JTable table, Object value, int row, int column) {
            return getCellText(value);
        }

        abstract public String getCellText(Object value);
    }

    /**
     * Font of the shared component, which reflects any font a hook set for the last rendered cell.
     */
    public Font getFont() {
        return renderer.getFont();
    }

}
