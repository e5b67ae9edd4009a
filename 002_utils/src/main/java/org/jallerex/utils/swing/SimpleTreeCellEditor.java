/*
 * Makes a JTextField act as its own tree cell editor. It loads the node's text when editing starts
 * and hands back the typed String as the editor value. Pressing Enter asks the tree to stop
 * editing and then returns focus to the tree. Listeners are kept in a plain list and notified
 * directly while it is iterated.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

public class SimpleTreeCellEditor extends JTextField implements TreeCellEditor {

    /**
     * Kept only so the Enter key handler can end editing and give focus back to the tree.
     */
    private JTree tree;

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {
        setText(getEditorText(value, isSelected, expanded, leaf, row));
        return this;
    }

    protected String getEditorText(Object value, boolean isSelected, boolean expanded, boolean leaf,
            int row) {
        return getEditorText(value);
    }

    /**
     * The default text is value.toString(); override this form for value-only text, or the
     * five-argument form to use the node's state.
     */
    protected String getEditorText(Object value) {
        return value.toString();
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCancelled();
    }

    @Override
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the raw text, so the tree receives a String and not the original node value.
        return getText();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // A single mouse click does not start editing, while a double click does. Keyboard and
        // other non-mouse events always start it.
        if ((anEvent instanceof MouseEvent) && ((MouseEvent) anEvent).getClickCount() <= 1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    private ArrayList<CellEditorListener> listeners = new ArrayList<>();

    private void fireEditingCancelled() {
        for (CellEditorListener listener : listeners) {
            listener.editingCanceled(new ChangeEvent(this));
        }
    }

    private void fireEditingStopped() {
        for (CellEditorListener listener : listeners) {
            listener.editingStopped(new ChangeEvent(this));
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listeners.add(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listeners.remove(l);
    }

    public SimpleTreeCellEditor(JTree tree) {
        super();
        this.tree = tree;

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // tree.stopEditing ends the edit through the tree, which asks this editor to stop.
                // Focus then moves back to the tree so that keyboard navigation continues there.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SimpleTreeCellEditor.this.tree.stopEditing();
                    SimpleTreeCellEditor.this.tree.requestFocusInWindow();
                }

            }

        });
    }

}
