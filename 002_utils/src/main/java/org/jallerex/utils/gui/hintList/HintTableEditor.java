/*
 * Works as a table cell editor that is itself a hint text field: typing opens the hint list, and
 * choosing a hint stores the chosen object and ends the edit at once. The edit's value is that
 * object, or the typed text when nothing was chosen. Escape cancels the edit unless something such
 * as the hint list closing its popup has already consumed it.
 */
package org.jallerex.utils.gui.hintList;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class HintTableEditor extends HintTextField implements TableCellEditor {
	protected Object object;

	public HintTableEditor(HintListComponent hintList) {
		setHintList(hintList);
	}

	public HintTableEditor() {
	}

	@Override
	public void setHintList(HintListComponent hintList) {
		super.setHintList(hintList);
		hintList.addListener(new ObjectSelectedListener() {
			public void objectSelected(Object object) {
				HintTableEditor.this.object = object;
				// Choosing a hint commits at once, so the table receives the object rather than
				// the text.
				stopCellEditing();
			}
		});
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !e.isConsumed()) {
					cancelCellEditing();
					e.consume();
				}
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// A hint picked in an earlier edit must not become this edit's value.
		object = null;
		setText(getEditorText(table, row, column, value));
		Font font = getEditorFont(table, row, column, value);
		// A null from getEditorFont keeps the field's current font.
		setFont(font != null ? font : super.getFont());
		return this;
	}

	public String getEditorText(JTable table, int row, int column, Object value) {
		return value != null ? value.toString() : "";
	}

	public Font getEditorFont(JTable table, int row, int column, Object value) {
		return null;
	}

	public void cancelCellEditing() {
		fireEditingCancelled();
		// Both ways of ending an edit close any open popup so it does not outlive the editor.
		hintList.hideDrop();
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		hintList.hideDrop();
		return true;
	}

	public Object getCellEditorValue() {
		return object != null ? object : getText();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

	public void addCellEditorListener(CellEditorListener l) {
		listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listeners.remove(l);
	}

	private void fireEditingCancelled() {
		// Notifies a copy of the listeners, since a table may remove its listener while it handles
		// the event.
		for (CellEditorListener listener : listeners
				.toArray(new CellEditorListener[listeners.size()]))
			listener.editingCanceled(new ChangeEvent(this));
	}

	private void fireEditingStopped() {
		for (CellEditorListener listener : listeners
				.toArray(new CellEditorListener[listeners.size()]))
			listener.editingStopped(new ChangeEvent(this));
	}

}
