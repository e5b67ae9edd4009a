/*
 * Acts as both the renderer and the editor of a JTable column. Both components come from
 * createRendererEditor when it returns non-null; otherwise a TextRendererComponent and a
 * TextEditorComponent are created. Rendering asks the same kinds of hooks as
 * SimpleTableCellRenderer, but here colour hooks also apply to selected cells, and null values
 * reach getCellText without substitution. Editing loads the hook text into the editor component,
 * and getCellEditorValue reads it back. Stop and cancel notify listeners through a cached snapshot
 * of the listener list. install attaches one instance to a column as both renderer and editor.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jallerex.utils.lang.FormatProvider;
import org.jallerex.utils.metadata.Legacy;

public abstract class SimpleTableCellRendererEditor implements TableCellRendererEditor {

    private TableRendererComponent renderer;
    private EditorComponent editor;
    /**
     * Number of mouse clicks needed to start editing, 2 by default; it is compared in
     * isCellEditable.
     */
    private int clicksToStart;

    @Deprecated
    @Legacy
    public SimpleTableCellRendererEditor(TableModel model) {
        this();
        model.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.DELETE) {
                    cancelCellEditing();
                }
            }

        });
    }

    /**
     * createRenderer and createEditor each call the overridable createRendererEditor, so that hook
     * runs twice and before any subclass fields are initialised.
     */
    public SimpleTableCellRendererEditor() {
        renderer = createRenderer();
        editor = createEditor();
        clicksToStart = 2;
    }

    /**
     * A non-null result is used as the editor and is also cast to TableRendererComponent in
     * createRenderer, so it has to implement that type too.
     */
    protected RendererEditorComponent createRendererEditor() {
        return null;
    }

    /**
     * Returns this for chaining. For example, 1 lets a single click start editing, while the
     * default 2 needs a double click.
     */
    public SimpleTableCellRendererEditor setClicksToStart(int clicksToStart) {
        this.clicksToStart = clicksToStart;
        return this;
    }

    protected EditorComponent createEditor() {
        RendererEditorComponent rendererEditor = createRendererEditor();
        if (rendererEditor != null) {
            return rendererEditor;
        }
        TextEditorComponent comp = new TextEditorComponent();
        return comp;
    }

    private TableRendererComponent createRenderer() {
        EditorComponent rendererEditor = createRendererEditor();
        return (rendererEditor != null) ? (TableRendererComponent) rendererEditor
                : new TextRendererComponent(this);
    }

    protected String getCellText(JTable table, int row, int column, Object value) {
        return getCellText(value);
    }

    /**
     * Defaults to null text, so a subclass overrides one of the two forms to show anything. The
     * same text also fills the editor in getTableCellEditorComponent.
     */
    protected String getCellText(Object value) {
        return null;
    }

    public EnumSet<FormatProvider.Format> getCellFormat(JTable table, Object value, int row, int column,
            boolean isSelected, boolean hasFocus) {
        return getCellFormat(value);
    }

    public EnumSet<FormatProvider.Format> getCellFormat(Object value) {
        if (value instanceof FormatProvider) {
            return ((FormatProvider) value).getFormat();
        }
        return EnumSet.noneOf(FormatProvider.Format.class);
    }

    protected Icon getCellIcon(JTable table, int row, int column, Object value) {
        return getCellIcon(value);
    }

    protected Icon getCellIcon(Object value) {
        return null;
    }

    protected Font getCellFont(JTable table, int row, int column, Object value) {
        return null;
    }

    protected String getCellTooltipText(JTable table, int row, int column, Object value) {
        return null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        renderer.init(table, value, isSelected, hasFocus, row, column);
        // A null value is passed straight to the text hook, unlike SimpleTableCellRenderer, which
        // substitutes a space.
        String text = getCellText(table, row, column, value);
        renderer.setText(SimpleListCellRenderer.modifyText(getCellFormat(table, value, row, column, isSelected,
                hasFocus), text, isSelected));
        renderer.setIcon(getCellIcon(table, row, column, value));
        Font font = getCellFont(table, row, column, value);
        if (font != null) {
            renderer.setFont(font);
        }
        String tt = getCellTooltipText(table, row, column, value);
        // Set on every call, so a null tooltip clears the one left from the previous cell.
        renderer.setToolTipText(tt);
        JComponent cRenderer = (JComponent) renderer;

        // Hooks are asked before the JLabel check. A non-null colour is applied even to selected
        // cells, replacing the selection colour; null falls back to the table's colour for that
        // state.
        Color foreColor = getCellForeground(table, value, isSelected, hasFocus, row, column);
        Color backColor = getCellBackground(table, value, isSelected, hasFocus, row, column);
        Border border = getCellBorder(table, value, isSelected, hasFocus, row, column);

        // For a component that is not a JLabel, the colours and border computed above are not
        // applied at all.
        if (cRenderer instanceof JLabel) {

            if (isSelected) {
                cRenderer.setForeground((foreColor != null) ? foreColor : table.getSelectionForeground());
                cRenderer.setBackground((backColor != null) ? backColor : table.getSelectionBackground());
            } else {
                cRenderer.setForeground((foreColor != null) ? foreColor : table.getForeground());
                cRenderer.setBackground((backColor != null) ? backColor : table.getBackground());
            }

            // Priority order is the hook's border, then the look-and-feel focus highlight, then
            // the one-pixel empty border.
            if (border != null) {
                cRenderer.setBorder(border);
            } else if (hasFocus) {
                cRenderer.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                cRenderer.setBorder(noFocusBorder);
            }
        }
        return ((Component) renderer);

    }

    protected Color getCellBackground(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        return getCellBackground(table, value, row, column);
    }

    protected Color getCellBackground(JTable table, Object value, int row, int column) {
        return null;
    }

    protected Color getCellForeground(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        return getCellForeground(table, value, row, column);
    }

    public Border getCellBorder(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return null;
    }

    protected Color getCellForeground(JTable table, Object value, int row, int column) {
        return null;
    }

    /**
     * A private one-pixel empty border, separate from SimpleTableCellRenderer's shared one.
     */
    private static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * hasFocus is always passed as true to the editor. The edit text comes from the same
     * getCellText used for rendering, so the shown text and the starting edit text agree.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editor.init(table, value, isSelected, true, row, column);
        editor.setText(getCellText(table, row, column, value));
        Font font = getEditorFont(table, row, column, value);
        if (font != null) {
            editor.setFont(font);
        }
        return (Component) editor;
    }

    /**
     * Separate from getCellFont, so the editor can use a different font; null keeps the editor's
     * own font.
     */
    public Font getEditorFont(JTable table, int row, int column, Object value) {
        return null;
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    /**
     * Never refuses to stop. The value the table stores is whatever getCellEditorValue reads back
     * from the editor component.
     */
    @Override
    public boolean stopCellEditing() {
        fireEsditingStopped();
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        return editor.getEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Keyboard and other non-mouse events always start editing. A mouse event needs at least
        // clicksToStart clicks: with the default 2, a single click gives 1 >= 2, which is false,
        // and a double click gives true.
        return !(anEvent instanceof MouseEvent) || ((MouseEvent) anEvent).getClickCount() >= clicksToStart;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * listenersCopy is cleared on every add or remove and rebuilt lazily on fire. A listener that
     * adds or removes listeners during a fire therefore does not change the list being iterated.
     */
    ArrayList<CellEditorListener> listeners = new ArrayList<>();
    ArrayList<CellEditorListener> listenersCopy;

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenersCopy = null;
        listeners.add(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenersCopy = null;
        listeners.remove(l);
    }

    private void fireEditingCanceled() {
        for (CellEditorListener listener : getListenersCopy()) {
            // Each listener gets its own ChangeEvent whose source is this renderer-editor.
            listener.editingCanceled(new ChangeEvent(this));
        }
    }

    private ArrayList<CellEditorListener> getListenersCopy() {
        if (listenersCopy == null) {
            listenersCopy = new ArrayList<>(listeners);
        }
        return listenersCopy;
    }

    private void fireEsditingStopped() {
        for (CellEditorListener listener : getListenersCopy()) {
            listener.editingStopped(new ChangeEvent(this));
        }
    }

    /**
     * column is an index into the table's column model, that is, the view order, not the model
     * order.
     */
    public void install(JTable table, int column) {
        table.getColumnModel().getColumn(column).setCellRenderer(this);
        table.getColumnModel().getColumn(column).setCellEditor(this);

    }

    /**
     * Subclasses go through the model-taking constructor, so they always get the listener that
     * cancels editing on DELETE.
     */
    public static abstract class Simpler extends SimpleTableCellRendererEditor {

        public Simpler(TableModel model) {
            super(model);
        }

        @Override
        protected String getCellText(JTable table, int row, int column, Object value) {
            return getCellText(value);
        }

        abstract public String getCellText(Object value);
    }
}
