/*
 * Table model over a Tracks list with name, file, volume and play columns, all marked editable.
 * Every cell returns the whole Track, and the table's renderers pick the field. setValueAt
 * converts each editor's value: text for the name, a path string made into a File, and the volume
 * slider read through getVolume.
 */
package jmgr.gui.track;

import java.io.File;

import jmgr.doc.Track;
import jmgr.doc.Tracks;

import org.jallerex.utils.swing.SimpleTableModel;

public class TracksModel extends SimpleTableModel<Track> {
	

	private Tracks tracks;
	public static final int NAME = 0;
	public static final int FILE_NAME = 1;
	public static final int VOLUME = 2;
	public static final int PLAY = 3;
	

	public TracksModel() {
		super(new String[] { "Název", "Soubor", "Hlasitost", "Přehrát" });
		setEditable(new int[] {NAME, FILE_NAME, VOLUME, PLAY});
	}


	@Override
	public int getRowCount() {
		// Empty until setTracks is called, so the table can show with no document.
		return tracks != null ? tracks.size() : 0;
	}

	@Override
	public Track getValueAt(int rowIndex, int columnIndex) {
		return tracks.get(rowIndex);
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Track track = tracks.get(rowIndex);
		switch (columnIndex) {
		case NAME:
			track.setName((String) aValue);
			break;
		case FILE_NAME:
			track.setFile(new File((String) aValue));
			break;
		case VOLUME:
			// The volume editor hands over the slider component itself, not a number.
			track.setVolume(((TrackVolumeRenderer) aValue).getVolume());
			break;
		}
	}

	public void setTracks(Tracks tracks) {
		this.tracks = tracks;
		fireTableChanged();
	}


	/**
	 * Deletes from the highest index down so that earlier removals don't shift the rows still to
	 * go; rows must be ascending.
	 */
	public void removeRows(int[] rows) {
		for (int i = rows.length-1; i >= 0; i--) {
			tracks.remove(rows[i]);
		}
		fireRowsDeleted(rows);
	}
	

}
