/*
 * A table cell editor that is itself a JTextField. getTableCellEditorComponent loads the cell's
 * text and font and returns this same field, so one instance serves every edit. The edited value
 * is the field's text as a String, stopCellEditing always reports success, and listeners are
 * notified through a lazily rebuilt snapshot.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public abstract class SimpleTableCellEditor extends JTextField implements TableCellEditor
{
	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column)
	{
		setText(getEditorText(table, row, column, value));
		Font font = getEditorFont(table, row, column, value);
		// A null font from getEditorFont keeps the field's current font.
		setFont(font != null? font : super.getFont());
		return this;
	}
	public abstract String getEditorText(JTable table, int row, int column, Object value);
	public Font getEditorFont(JTable table, int row, int column, Object value)
	{
		return null;
	}
	public void cancelCellEditing()
	{
		fireEditingCanceled();
	}
	public boolean stopCellEditing()
	{
		fireEditingStopped();
		return true;		
	}
	public Object getCellEditorValue()
	{
		return getText();
	}
	/**
	 * Any event starts editing, and the cell is always selected when editing begins.
	 */
	public boolean isCellEditable(EventObject anEvent)
	{
		return true;
	}
	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}
	public void addCellEditorListener(CellEditorListener l)
	{
		listenersCopy = null;
		listeners.add(l);
	}
	public void removeCellEditorListener(CellEditorListener l)
	{
		listenersCopy = null;
		listeners.remove(l);
	}
	private void fireEditingCanceled()
	{
		for (CellEditorListener listener: getListenersCopy())
			listener.editingCanceled(new ChangeEvent(this));		
	}
	/**
	 * The snapshot lets a listener remove itself while an event is being fired, because the add
	 * and remove methods discard the snapshot instead of changing the list being looped over.
	 */
	private ArrayList<CellEditorListener> getListenersCopy()
	{
		if (listenersCopy == null)
			listenersCopy = new ArrayList<CellEditorListener>(listeners);
		return listenersCopy;
	}
	private void fireEditingStopped()
	{
		for (CellEditorListener listener: getListenersCopy())
			listener.editingStopped(new ChangeEvent(this));		
	}
	ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
	ArrayList<CellEditorListener> listenersCopy;
}
