/*
 * Window for the document's automatic schedule. A button row adds, bulk-adds, removes, shifts and
 * reactivates entries, and the table shows the schedule through ScheduleModel. setDocument must
 * run before any button is used, since every action except remove reads document. Actions change
 * the Schedule directly and then fire a model event so the table re-reads it.
 */
package jmgr.gui.schedule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import jmgr.doc.JingleDocument;
import jmgr.doc.Schedule;
import jmgr.doc.ScheduleItem;
import jmgr.doc.Tracks;
import jmgr.gui.DocumentView;
import jmgr.gui.Frame;

import org.jallerex.utils.swing.BLPanel;
import org.jallerex.utils.swing.MySwingUtils;

public class ScheduleFrame extends Frame implements DocumentView
{
  private JingleDocument document;
  private ScheduleModel model;
  private JButton add;
  private JButton remove;
  private JButton move;
  private ScheduleTable table;
  private JButton addMultiple;
  private JButton reactivate;

  public ScheduleFrame()
  {
    super("Automatické spouštění");
    BLPanel p = new BLPanel();
    add(p);
    p.add(createButtonPanel(), BorderLayout.PAGE_START);
    p.add(new JScrollPane(table = new ScheduleTable(model = new ScheduleModel())), BorderLayout.CENTER);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Remove, move and reactivate act on the selected rows, so they are enabled only while a
        // row is selected.
        remove.setEnabled(table.getSelectedRowCount() > 0);
        move.setEnabled(table.getSelectedRowCount() > 0);
        reactivate.setEnabled(table.getSelectedRowCount() > 0);
      }
    });
  }

  @Override
  public void setDocument(JingleDocument document)
  {
    this.document = document;
    model.setDocument(document);
    // The table's track editor gets this document's tracks.
    table.setTracks(document.getTracks());
  }

  private Component createButtonPanel()
  {
    Box panel = new Box(BoxLayout.X_AXIS);
    panel.add(add = new JButton("Přidat"));
    add.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onAdd();
      }});
    panel.add(addMultiple = new JButton("Přidat více najednou"));
    addMultiple.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onAddMultiple();
      }});
    panel.add(remove = new JButton("Smazat"));
    remove.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onRemove();
      }
    });
    remove.setEnabled(false);
    panel.add(move = new JButton("Posunout"));
    move.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onMove();
      }
    });
    move.setEnabled(false);
    panel.add(reactivate = new JButton("Reaktivovat"));
    reactivate.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onReactivate();
      }
    });
    reactivate.setEnabled(false);
    return panel;
  }
  
  protected void onMove()
  {
    String value = JOptionPane.showInputDialog(this, "Zadej posun v minutách", "0");
    try
    {
      TableCellEditor editor = table.getCellEditor(); 
      // A running cell edit is committed first, so the shift and the sort that follows work on its
      // final value.
      if (editor != null)
        editor.stopCellEditing(); 
      // Cancel returns null, and non-numeric text throws here; the catch leaves the schedule
      // unchanged.
      int shift = Integer.parseInt(value);
      int[] rows = table.getSelectedRows();
      Schedule schedule = document.getSchedule();
      for (int i = 0; i < rows.length; i++)
        schedule.get(rows[i]).shift(shift);
      // Shifting can reorder the times, so the schedule is sorted and the whole table refreshed.
      schedule.sort();
      model.fireTableChanged();
    }
    catch(NumberFormatException e) {}
  }
  
  protected void onReactivate()
  {
    int[] rows = table.getSelectedRows();
    Schedule schedule = document.getSchedule();
    for (int i = 0; i < rows.length; i++)
      schedule.get(rows[i]).setUsed(false);
    model.fireTableChanged();
  }

  protected void onAddMultiple()
  {
    MultipleAddDialog dialog = new MultipleAddDialog(MySwingUtils.getFrameAncestor(this), document.getTracks());
    dialog.setVisible(true);
    // Return code 0 is taken as confirmation; any other code adds nothing.
    if (dialog.getReturnCode() == 0)
    {
      ArrayList<LightScheduleItem> items = dialog.getItems();
      int period = dialog.getPeriod();
      int startMinutes = ScheduleItem.getTimeAsMinutes(dialog.getStartTime());
      Schedule schedule = document.getSchedule();
      int firstAdded = schedule.size();
      for (int i = 0; i < dialog.getCount(); i++)
        for (LightScheduleItem item: items)
        {
          // Each repeat i adds i periods to the start and then each row's offset. For example, a
          // start of 480 minutes, period 60, count 2 and offsets 0 and 15 give minute values 480,
          // 495, 540 and 555.
          String thisMinutes = ScheduleItem.getTimeAsString(i * period + startMinutes + item.getOffsetAsInt());
          schedule.add(new ScheduleItem(thisMinutes, item.getTrack()));
        }
      // New entries are appended, so one insert event covers every index from the old size to the
      // new last index.
      model.fireRowsInserted(firstAdded, schedule.size() - 1);
    }
  }

  protected void onRemove()
  {
    model.removeRows(table.getSelectedRows());
  }
  
  protected void onAdd()
  {
    int newItem = document.getSchedule().createNewItem();
    Tracks tracks = document.getTracks();
    // A new entry gets the first track when there is one; otherwise its track is left as
    // createNewItem made it.
    if (!tracks.isEmpty())
      document.getSchedule().get(newItem).setTrack(tracks.get(0));
    model.fireRowInserted(newItem);
    // The new row is selected and its first cell opened for editing with focus, so the time can be
    // typed at once.
    table.changeSelection(newItem, 0, false, false);
    table.editCellAt(newItem, 0);
    table.getEditorComponent().requestFocus();
  }
}
