/*
 * Track editor for the multiple-add table. The cell value is a whole LightScheduleItem, so the
 * editor preselects that item's track.
 */
package jmgr.gui.schedule;

import java.awt.Component;

import javax.swing.JTable;

public class MultipleAddSelectJingleEditor extends SelectJingleEditor
{
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    selectedTrack = ((LightScheduleItem) value).getTrack();
    setSelectedItem(selectedTrack);
    return this;
  }
}
