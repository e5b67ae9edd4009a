/*
 * Table model over a list of LightScheduleItem rows. Every column returns the whole item, and the
 * renderers pick which field to show.
 */
package jmgr.gui.schedule;

import java.util.ArrayList;

import jmgr.doc.Track;

import org.jallerex.utils.swing.SimpleTableModel;

public class MultipleAddModel extends SimpleTableModel<LightScheduleItem>
{
  private ArrayList<LightScheduleItem> items = new ArrayList<LightScheduleItem>();
  
  public static final int TIME = 0;
  public static final int TRACK = 1;

  public MultipleAddModel()
  {
    super(new String[] {"Posunutí", "Znělka"});
  }

  @Override
  public int getRowCount()
  {
    return items.size();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return true;
  }

  @Override
  public LightScheduleItem getValueAt(int rowIndex, int columnIndex)
  {
    return items.get(rowIndex);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    LightScheduleItem item = items.get(rowIndex);
    // The time column expects a String and the track column a Track; other columns are ignored.
    switch(columnIndex)
    {
      case TIME: item.setOffset((String) aValue); break;
      case TRACK: item.setTrack((Track) aValue); break;
    }
  }

  public int createNewItem()
  {
    // Appends the item without firing an event; callers fire the insert.
    items.add(new LightScheduleItem());
    return items.size() - 1;
  }

  public void removeRows(int[] rows)
  {
    // Removes from the last index down so earlier removals do not shift the ones still pending,
    // e.g. [1, 3] removes 3 and then 1. This relies on rows being in ascending order.
    for (int i = rows.length - 1; i >= 0; i--)
      items.remove(rows[i]);
    fireRowsDeleted(rows);
  }

  public ArrayList<LightScheduleItem> getItems()
  {
    return items;
  }
}
