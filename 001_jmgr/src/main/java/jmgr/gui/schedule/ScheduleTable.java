/*
 * Table view for the schedule model, which registers itself with the model so the model can stop
 * edits and move the selection. The time column shows and edits the item's time text; the track
 * column shows the track name and edits through a combo box of tracks.
 */
package jmgr.gui.schedule;

import javax.swing.JTextField;

import jmgr.doc.ScheduleItem;
import jmgr.doc.Track;
import jmgr.doc.Tracks;

import org.jallerex.utils.swing.MyTable;
import org.jallerex.utils.swing.SimpleTableCellRenderer;
import org.jallerex.utils.swing.SimpleTableCellRendererEditor;
import org.jallerex.utils.swing.TableUtils;

public class ScheduleTable extends MyTable {

	private SelectJingleEditor editor;

	public ScheduleTable(ScheduleModel model) {
		super(model);
		model.setTable(this);
		new SimpleTableCellRendererEditor.Simpler(model) {
			@Override
			public String getCellText(Object value) {
				return ((ScheduleItem)value).getTime();
			}
		}.install(this, ScheduleModel.TIME);
		getColumnModel().getColumn(ScheduleModel.TRACK).setCellRenderer(
				new SimpleTableCellRenderer.Simpler() {
					@Override
					public String getCellText(Object value) {
						Track track = ((ScheduleItem)value).getTrack();
						// An item with no track yet gets null instead of a name.
						return track != null ? track.getName() : null;
					}
				});
		getColumnModel().getColumn(ScheduleModel.TRACK).setCellEditor(
				editor = new SelectJingleEditor());
		// The time column's width is fixed to the preferred width of a text field holding a sample
		// time.
		TableUtils.setFixedWidth(this, ScheduleModel.TIME, new JTextField("00:000").getPreferredSize().width);
	}
	
	public void setTracks(Tracks tracks) {
		editor.setTracks(tracks);
	}
}
