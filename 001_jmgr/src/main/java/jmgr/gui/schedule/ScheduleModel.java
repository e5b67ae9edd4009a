/*
 * Shows the schedule of a JingleDocument as a two-column table and plays each jingle when its time
 * comes. A Swing timer checks the schedule every two seconds; each due item with a track is played
 * with fade, marked used and its row repainted, so it is not played again. Every column's value is
 * the whole ScheduleItem, and the table's renderers pick the time or the track from it. setValueAt
 * writes edits back to the item; a time edit resorts the schedule and moves the selection with the
 * item. setTable must be called before any item becomes due, because the timer code uses the
 * table.
 */
package jmgr.gui.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

import jmgr.doc.JingleDocument;
import jmgr.doc.Schedule;
import jmgr.doc.ScheduleItem;
import jmgr.doc.Track;

import org.jallerex.utils.swing.SimpleTableModel;

public class ScheduleModel extends SimpleTableModel<ScheduleItem> {

	private Schedule schedule;
	/**
	 * The timer starts in the constructor and runs on the Swing event thread, so it can touch the
	 * table model without locking.
	 */
	private Timer timer = new Timer(2000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			onTimer();
		}
	});	
	private JTable table;
	public static final int TIME = 0;
	public static final int TRACK = 1;

	public ScheduleModel() {
		super(new String[] { "Čas", "Znělka" });
		timer.start();
	}

	void setTable(JTable table) {
		this.table = table;
	}
	
	/**
	 * Compares times as minutes since midnight: at 14:30 the value is 870, and every unused item
	 * with a time and a track whose minutes are 870 or less is played.
	 */
	private void onTimer() {
		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE)
				+ calendar.get(Calendar.HOUR_OF_DAY) * 60;
		if (schedule == null) {
			return;
		}
		ArrayList<ScheduleItem> toPlay = new ArrayList<>();
		for (ScheduleItem item : schedule) {
			int minutes = item.getTimeAsMinutes();
			if (item.getTime() != null && minutes <= minute && !item.isUsed() && item.getTrack() != null) {
				toPlay.add(item);
			}
		} 
		if (toPlay.size() > 0) {
			// Ends any open cell edit before rows change, so the editor does not keep working on a
			// row that has just been repainted.
			TableCellEditor editor = table.getCellEditor();
			if (editor != null) {
				editor.stopCellEditing();
			}
			for (ScheduleItem item : toPlay) {
				playAndRemove(item);
			}
		}
	}

	/**
	 * Despite its name, the item stays in the schedule; it is only flagged as used, which keeps it
	 * out of later timer runs.
	 */
	private void playAndRemove(ScheduleItem item) {
		Track track = item.getTrack();
		if (track != null) {
			track.playWithFade();
		}
		int index = schedule.indexOf(item);
		item.setUsed(true);
		fireRowsChanged(new int[] { index });
	}

	@Override
	public int getRowCount() {
		return schedule != null ? schedule.size() : 0;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public ScheduleItem getValueAt(int rowIndex, int columnIndex) {
		// Every column gets the whole item; the column's renderer or editor chooses which field to
		// show.
		return schedule.get(rowIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ScheduleItem item = schedule.get(rowIndex);
		switch (columnIndex) {
		case TIME:
			item.setTime((String) aValue);
			// Both indexes are read around the sort, so the code can tell whether the edited time
			// moved the item to another row.
			int oldIndex = schedule.indexOf(item);
			schedule.sort();
			int newIndex = schedule.indexOf(item);
			if (oldIndex != newIndex) {
				fireTableChanged();
				// Keeps the edited item selected after the sort moves it to its new row.
				table.getSelectionModel()
						.setSelectionInterval(newIndex, newIndex);
			}
			break;
		case TRACK:
			item.setTrack((Track) aValue);
			break;
		}
	}

	public void setDocument(JingleDocument document) {
		schedule = document.getSchedule();
		fireTableChanged();
	}

	public int size() {
		return schedule.size();
	}

	/**
	 * Removes from the highest index down so that each removal leaves the lower indexes still to
	 * be removed unchanged; with rows {1, 3}, row 3 goes first. The rows must be in ascending
	 * order.
	 */
	public void removeRows(int[] rows) {
		for (int i = rows.length-1; i >= 0; i--) {
			schedule.remove(rows[i]);
		}
		fireRowsDeleted(rows);
	}

}
