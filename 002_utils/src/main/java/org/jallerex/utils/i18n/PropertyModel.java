/*
 * Table model that pairs an English Properties with a localized one and edits the localized one in
 * place. Rows are the sorted union of both key sets. Localized keys starting with a dot are hidden
 * shadow entries holding the English text as it was when each translation was saved. Every column
 * of a row returns the same PropertyEntry, and the renderer picks the field to show.
 */
package org.jallerex.utils.i18n;

import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.table.TableModel;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.swing.SimpleTableModel;

public class PropertyModel extends SimpleTableModel<PropertyEntry> implements TableModel {
    private Properties props;

    private String[] keys;

    private Properties baseProps;

    public PropertyModel(Properties baseProps, Properties props) {
        super("Key", "English", "Localized");
        this.props = props;
        this.baseProps = baseProps;
        TreeSet<Object> set = new TreeSet<Object>(baseProps.keySet());
        for (Object obj : props.keySet()) {
            String key = (String) obj;
            if (key.startsWith(".")) {
                continue;
            }
            set.add(key);
        }
        keys = set.toArray(new String[set.size()]);
    }

    public int getRowCount() {
        return keys.length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the Localized column is editable, and only for a key that is English or extends an
        // English key by dot suffixes: menu.open.plural is editable when menu.open or menu exists
        // in English.
        if (columnIndex == 2 && hasKey(keys[rowIndex]))
            return true;
        return false;
    }

    private boolean hasKey(String key) {
        if (baseProps.containsKey(key))
            return true;
        int dotIndex = key.lastIndexOf('.');
        if (dotIndex == -1)
            return false;
        return hasKey(key.substring(0, dotIndex));
    }

    @Override
    public PropertyEntry getValueAt(int rowIndex, int columnIndex) {
        return new PropertyEntry(keys[rowIndex], baseProps.getProperty(keys[rowIndex]),
                props.getProperty("." + keys[rowIndex]), props.getProperty(keys[rowIndex]));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        String value = (String) aValue;
        // Clearing a cell removes the translation but keeps its shadow entry.
        if (value == null || value.length() == 0) {
            props.remove(keys[rowIndex]);
        } else {
            props.setProperty(keys[rowIndex], value);
            String base = baseProps.getProperty(keys[rowIndex]);
            if (base != null) {
                // Records the English text now being translated, so a later change to it marks the
                // row as out of date.
                props.setProperty("." + keys[rowIndex], base);
            }
        }
    }

    public void addKey(String base, String key) {
        props.setProperty(key, base);
        keys = ArrayUtils.addValue(keys, key);
        Arrays.sort(keys);
        fireTableChanged();
    }
}
