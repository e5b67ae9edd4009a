/*
 * Base TableModel with column titles supplied directly or derived from the constants of an enum;
 * subclasses supply the rows and cell values. It keeps its own listener list with a lazily rebuilt
 * snapshot, and its fire methods build TableModelEvents for inserts, updates and deletes. Only the
 * columns listed through setEditable report as editable, and setValueAt discards every value.
 */
package org.jallerex.utils.swing;

import java.util.ArrayList;
import java.util.Locale;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.TitleProvider;

public abstract class SimpleTableModel<T> implements TableModel {

    private String[] titles;
    /**
     * Starts empty, so no column is editable until setEditable is called.
     */
    private int[] editableColumns = new int[0];

    public SimpleTableModel(String... titles) {
        // Keeps the given array itself; the column count is its length.
        this.titles = titles;
    }

    /**
     * Creates one column per constant, in declaration order. TitleProvider constants supply a
     * title for the locale; other constants use toString. For example, an enum with three
     * constants gives three columns.
     */
    public SimpleTableModel(Class<? extends Enum> columns, Locale locale) {
        Enum[] consts = columns.getEnumConstants();
        titles = new String[consts.length];
        for (int i = 0; i < consts.length; i++) {
            if (consts[i] instanceof TitleProvider) {
                titles[i] = ((TitleProvider) consts[i]).getTitle(locale);
            } else
                titles[i] = consts[i].toString();

        }

    }

    @Override
    public int getColumnCount() {
        return titles.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return titles[columnIndex];
    }

    abstract public T getValueAt(int rowIndex, int columnIndex);

    private ArrayList<TableModelListener> listeners = new ArrayList<>();

    /**
     * A snapshot cleared on every add or remove, so a listener that changes registration during a
     * fire does not disturb the loop in progress.
     */
    private ArrayList<TableModelListener> listenersCopy;

    private ArrayList<TableModelListener> getListenersCopy() {
        if (listenersCopy == null) {
            listenersCopy = new ArrayList<>(listeners);
        }
        return listenersCopy;
    }

    /**
     * index is the listener's position in the notify order; 0 makes it hear every event before the
     * listeners already added.
     */
    public void addTableModelListener(int index, TableModelListener l) {
        listenersCopy = null;
        listeners.add(index, l);
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        listenersCopy = null;
        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listenersCopy = null;
        listeners.remove(l);
    }

    private void fireTableChanged(TableModelEvent event) {
        for (TableModelListener listener : getListenersCopy()) {
            listener.tableChanged(event);
        }
    }

    public void fireTableChanged() {
        fireTableChanged(new TableModelEvent(this));
    }

    public void fireColumnStructureChanged() {
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    public void fireRowUpdated(int row) {
        fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
    }

    public void fireRowDeleted(int row) {
        fireTableChanged(
                new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    }

    /**
     * Fires one DELETE per row, from the last entry to the first. For ascending rows {2, 5}, row 5
     * is reported before row 2, so removing 5 never shifts the index of 2.
     */
    public void fireRowsDeleted(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            fireTableChanged(new TableModelEvent(this, rows[i], rows[i], TableModelEvent.ALL_COLUMNS,
                    TableModelEvent.DELETE));

        }
    }

    public void fireRowsDeleted(int from, int to) {
        fireTableChanged(
                new TableModelEvent(this, from, to, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    }

    /**
     * Fires one UPDATE per row, in the order given.
     */
    public void fireRowsChanged(int[] rows) {
        for (int row : rows) {
            fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
        }
    }

    /**
     * Covers rows 0 to getRowCount() - 1 in one event, as fireAllRowsChanged does.
     */
    public void allRowsChanged() {
        fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.UPDATE));
    }

    public void fireAllRowsChanged() {
        fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.UPDATE));
    }

    public void fireRowInserted(int row) {
        fireTableChanged(
                new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    public void fireRowsInserted(int firstRow, int lastRow) {
        fireTableChanged(
                new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /**
     * Edits are discarded even for columns marked editable.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // nop
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return ArrayUtils.contains(columnIndex, editableColumns);
    }

    /**
     * Replaces any earlier set of editable columns rather than adding to it, and returns this for
     * chaining.
     */
    public SimpleTableModel<T> setEditable(int... editableColumns) {
        this.editableColumns = editableColumns;
        return this;
    }

}
