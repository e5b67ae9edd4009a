/*
 * Table for the multiple-add rows. The offset column gets a text renderer-editor that shows the
 * offset string. The track column shows the track name, or nothing when none is set, and edits
 * through a track editor given the track list.
 */
package jmgr.gui.schedule;

import javax.swing.table.TableModel;

import jmgr.doc.Track;
import jmgr.doc.Tracks;

import org.jallerex.utils.swing.MyTable;
import org.jallerex.utils.swing.SimpleTableCellRenderer;
import org.jallerex.utils.swing.SimpleTableCellRendererEditor;

public class MultipleAddTable extends MyTable
{
  private SelectJingleEditor editor;

  public MultipleAddTable(TableModel model, Tracks tracks)
  {
    super(model);
    new SimpleTableCellRendererEditor.Simpler(model)
    {
      @Override
      public String getCellText(Object value)
      {
        return ((LightScheduleItem)value).getOffset();
      }
    }.install(this, MultipleAddModel.TIME);
    getColumnModel().getColumn(MultipleAddModel.TRACK).setCellRenderer(new SimpleTableCellRenderer.Simpler()
    {
      @Override
      public String getCellText(Object value)
      {
        Track track = ((LightScheduleItem)value).getTrack();
        return track != null ? track.getName() : null;
      }
    });
    
    getColumnModel().getColumn(MultipleAddModel.TRACK).setCellEditor(editor = new MultipleAddSelectJingleEditor());
    // The editor is kept in a field so the track list can be handed to it after it is installed.
    editor.setTracks(tracks);
  }

}
