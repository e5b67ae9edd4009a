/*
 * Table cell editor that fills one shared editor component with text and font from subclass hooks
 * and returns it for each edited cell. Cancel and stop only notify the registered listeners, stop
 * always accepts the edit, and the edited value is read back from the editor component.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public abstract class CustomTableCellEditor implements TableCellEditor {
	/**
	 * Created during field initialisation, before any subclass constructor body runs, so an
	 * overriding createEditor sees subclass fields at their defaults.
	 */
	EditorComponent editor = createEditor();
	
	protected EditorComponent createEditor() {
		return new TextEditorComponent();
	}

	public static abstract class Simpler extends CustomTableCellEditor {
		@Override
		public String getEditorText(JTable table, int row, int column, Object value) {
			return getEditorText(value);
		}
		
		protected abstract String getEditorText(Object value);
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editor.setText(getEditorText(table, row, column, value));
		Font font = getEditorFont(table, row, column, value); 
		// A null font from getEditorFont keeps the editor's current font; the editor must be an
		// AWT Component for these casts.
		editor.setFont(font != null ? font : ((Component)editor).getFont());
		return (Component) editor;
	}

	public abstract String getEditorText(JTable table, int row, int column, Object value);
	public Font getEditorFont(JTable table, int row, int column, Object value) {
		return null;
	};

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	public boolean stopCellEditing() {
		fireEsditingStopped();
		return true;
	}

	public Object getCellEditorValue() {
		return editor.getEditorValue();
	}

	/**
	 * Any event, including a single click, may start editing.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
	/**
	 * Snapshot used while firing. Add and remove drop it, so a listener change made during a
	 * notification leaves the loop in progress iterating the old copy.
	 */
	ArrayList<CellEditorListener> listenersCopy;
	
	public void addCellEditorListener(CellEditorListener l) {
		listenersCopy = null;
		listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenersCopy = null;
		listeners.remove(l);
	}

	private void fireEditingCanceled() {
		for (CellEditorListener listener : getListenersCopy()) {
			listener.editingCanceled(new ChangeEvent(this));
		}
	}

	private ArrayList<CellEditorListener> getListenersCopy() {
		if (listenersCopy == null)
			listenersCopy = new ArrayList<CellEditorListener>(listeners);
		return listenersCopy;
	}

	private void fireEsditingStopped() {
		for (CellEditorListener listener : getListenersCopy()) {
			listener.editingStopped(new ChangeEvent(this));
		}
	}
}
