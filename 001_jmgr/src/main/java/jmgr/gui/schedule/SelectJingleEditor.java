/*
 * Combo box that is its own table cell editor for choosing a schedule item's track. Its model
 * keeps the current choice in the outer selectedTrack field and lists the Tracks given through
 * setTracks; it refreshes when those tracks change. A change in the combo's selection ends the
 * edit at once, and the table then reads selectedTrack as the new value.
 */
package jmgr.gui.schedule;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import jmgr.doc.ScheduleItem;
import jmgr.doc.Track;
import jmgr.doc.Tracks;
import jmgr.doc.TracksChangedListener;

import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.swing.SimpleComboBoxModel;

public class SelectJingleEditor extends JComboBox implements TableCellEditor {

	protected Track selectedTrack;

	public SelectJingleEditor() {
		setModel(new Model());
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Ends the edit as soon as a track is picked, so one choice commits with no extra
				// click or Enter.
				stopCellEditing();
			}
		});
	}

	/**
	 * Has no storage of its own: the selection lives in selectedTrack and the list in the outer
	 * tracks field. getSize needs setTracks to have been given tracks.
	 */
	private class Model extends SimpleComboBoxModel implements
			TracksChangedListener {

		@Override
		public Object getSelectedItem() {
			return selectedTrack;
		}

		@Override
		public void setSelectedItem(Object anItem) {
			selectedTrack = (Track) anItem;
		}

		@Override
		public int getSize() {
			return tracks.size();
		}

		@Override
		public Object getElementAt(int index) {
			return tracks.get(index);
		}

		@Override
		public void tracksChanged() {
			fireListChanged();
		}

	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// Starts from the row's current track, so closing the combo without a new pick keeps the
		// existing value.
		selectedTrack = ((ScheduleItem) value).getTrack();
		setSelectedItem(selectedTrack);
		return this;
	}

	@Override
	public void cancelCellEditing() {
		fireEdittingCancelled();
	}

	@Override
	public boolean stopCellEditing() {
		fireEdittingStopped();
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		return selectedTrack;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	ArrayList<CellEditorListener> listeners = new ArrayList<>();
	private List<CellEditorListener> listenersCopy;
	private Tracks tracks;

	/**
	 * Events go to a cached snapshot of the listeners. A listener such as JTable removes itself
	 * while handling editingStopped, and changing the list while iterating over it directly would
	 * throw ConcurrentModificationException.
	 */
	private List<CellEditorListener> getListenersCopy() {
		if (listenersCopy == null) {
			listenersCopy = CollectionUtils.createList(listeners);
		}
		return listenersCopy;
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		// Clears the snapshot so the next event rebuilds it with the new listener.
		listenersCopy = null;
		listeners.add(l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		listenersCopy = null;
		listeners.remove(l);
	}

	private void fireEdittingStopped() {
		Iterator iter = getListenersCopy().iterator();
		while (iter.hasNext()) {
			CellEditorListener listener = (CellEditorListener) iter.next();
			listener.editingStopped(new ChangeEvent(this));
		}
	}

	private void fireEdittingCancelled() {
		Iterator iter = getListenersCopy().iterator();
		while (iter.hasNext()) {
			CellEditorListener listener = (CellEditorListener) iter.next();
			listener.editingCanceled(new ChangeEvent(this));
		}
	}

	/**
	 * Moves the model's change listener from the old track list to the new one, then refreshes the
	 * combo's contents. Passing null just empties the link.
	 */
	public void setTracks(Tracks tracks) {
		if (this.tracks != null) {
			this.tracks.removeListener((TracksChangedListener) getModel());
		}
		this.tracks = tracks;
		if (tracks != null) {
			this.tracks.addListener((TracksChangedListener) getModel());
		}
		((Model) getModel()).fireListChanged();
	}

}
