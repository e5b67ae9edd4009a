/*
 * Renders PropertyEntry cells: the column picks the key, English or translation text, and the
 * colour marks the entry's state. Gray means the key has left the English file, and blue (yellow
 * while selected) means it is untranslated. Red in the Localized column means the English text
 * differs from the one recorded with the translation; otherwise the default colour is used.
 */
package org.jallerex.utils.i18n;

import java.awt.Color;

import javax.swing.JTable;

import org.jallerex.utils.swing.SimpleTableCellRenderer;
import org.jallerex.utils.xml.XmlWriter;

public class PropertyRenderer extends SimpleTableCellRenderer {
    @Override
    protected String getCellText(JTable table, Object value, int row, int column) {
        PropertyEntry entry = (PropertyEntry) value;
        if (entry == null)
            return "x";
        switch (column) {
        case 0:
            return entry.getKey();
        case 1:
            return entry.getCurrentMaster();
        case 2:
            return entry.getCurrentLocalized();
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected Color getCellForeground(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        PropertyEntry entry = (PropertyEntry) value;
        if (entry == null)
            return null;
        if (entry.isDeleted()) {
            return Color.GRAY;
        }
        if (entry.getCurrentLocalized() == null)
            return isSelected ? Color.YELLOW : Color.BLUE;
        if (!entry.isUpToDate() && column == 2) {
            return Color.RED;
        }
        return null;
    }

    @Override
    protected String getCellTooltipText(JTable table, Object value, int row, int column) {
        PropertyEntry entry = (PropertyEntry) value;
        // The tooltip shows the recorded English in red above the current English in blue, escaped
        // for the HTML label.
        if (entry != null && !entry.isUpToDate() && entry.getCurrentLocalized() != null) {
            return "<html><font color=\"red\">" + XmlWriter.xmlEscape(entry.getLastMaster())
                    + "</font><br><font color=\"blue\">"
                    + XmlWriter.xmlEscape(entry.getCurrentMaster()) + "</font></html>";
        }
        return null;
    }
}
