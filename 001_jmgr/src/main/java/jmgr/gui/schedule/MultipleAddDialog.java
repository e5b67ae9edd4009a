/*
 * Modal dialog that collects a start time, a period, a repeat count and a list of offset and track
 * rows. After setVisible returns, the caller reads them through the getters and builds schedule
 * entries. The top panel holds the three labelled fields and the add and remove buttons, and the
 * table edits the rows held in a MultipleAddModel.
 */
package jmgr.gui.schedule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jmgr.doc.Tracks;

import org.jallerex.utils.swing.MyDialog;

public class MultipleAddDialog extends MyDialog
{
  private JButton add;
  private JButton remove;
  private MultipleAddTable table;
  private MultipleAddModel model;
  private JTextField startTime;
  private JTextField period;
  private JTextField count;
  
  public MultipleAddDialog(Frame frame, Tracks tracks)
  {
    getContentPane().setLayout(new BorderLayout());
    setTitle("Přidat více najednou");
    setModal(true);
    getContentPane().add(createTopPanel(), BorderLayout.PAGE_START);
    getContentPane().add(new JScrollPane(table = new MultipleAddTable(model = new MultipleAddModel(), tracks)), BorderLayout.CENTER);
    getContentPane().add(createOkCancelPanel(), BorderLayout.PAGE_END);
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Remove is enabled only while at least one row is selected.
        remove.setEnabled(table.getSelectedRowCount() > 0);
      }});
    pack();
    center();
  }

  private Component createTopPanel()
  {
    Box panel = new Box(BoxLayout.Y_AXIS);
    // The start time defaults to the current time as HH:mm.
    panel.add(createRepeatPanel("Počáteční čas:", startTime = new JTextField(new SimpleDateFormat("HH:mm").format(new Date()))));
    panel.add(createRepeatPanel("Perioda:", period = new JTextField("60")));
    panel.add(createRepeatPanel("Počet:", count = new JTextField("2")));
    panel.add(createButtonPanel());
    return panel;
  }
  
  private Component createRepeatPanel(String title, JTextField field)
  {
    JPanel outer = new JPanel(new BorderLayout());
    Box panel = new Box(BoxLayout.X_AXIS);
    JLabel label;
    panel.add(label = new JLabel(title));
    // Every label gets the width of one fixed sample text, so the fields line up in a column.
    label.setPreferredSize(new JLabel("WWWWWWWWW").getPreferredSize());
    panel.add(field);
    Dimension size = new JTextField("88888").getPreferredSize(); 
    System.out.println(size);
    // The maximum and preferred sizes both equal a five-character field, so the box layout does
    // not stretch the field. The glue after it takes the spare width.
    field.setMaximumSize(size);
    field.setPreferredSize(size);
    panel.add(Box.createGlue());
    outer.add(panel, BorderLayout.CENTER);
    return outer;
  }

  private Component createButtonPanel()
  {
    JPanel outer = new JPanel(new BorderLayout());
    Box panel = new Box(BoxLayout.X_AXIS);
    panel.add(add = new JButton("Přidat"));
    add.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onAdd();
      }});
    panel.add(add);
    panel.add(remove = new JButton("Smazat"));
    remove.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onRemove();
      }
    });
    panel.add(remove);
    remove.setEnabled(false);
    outer.add(panel, BorderLayout.CENTER);
    return outer;
  }
  
  protected void onRemove()
  {
    model.removeRows(table.getSelectedRows());
  }
  
  protected void onAdd()
  {
    // The model only appends the row, so the insert event is fired here. The row is then selected
    // and its offset cell opened for typing.
    int newItem = model.createNewItem();
    model.fireRowInserted(newItem);
    table.changeSelection(newItem, 0, false, false);
    table.editCellAt(newItem, 0);
    // Focus moves to the editor, so typing goes straight into the offset.
    table.getEditorComponent().requestFocus();
  }

  public String getStartTime()
  {
    return startTime.getText();
  }
  
  public int getCount()
  {
    // Falls back to 1 when the text is not a positive integer, even though the field starts at 2.
    return getNumber(count, 1);
  }
  
  public int getPeriod()
  {
    return getNumber(period, 60);
  }

  /**
   * Returns the parsed number only when it is above zero; "0", "-5" or "abc" all give def.
   */
  private int getNumber(JTextField field, int def)
  {
    try 
    {
      int num = Integer.parseInt(field.getText());
      if (num > 0)
        return num;
      return def;
    }
    catch (NumberFormatException e) 
    {
      return def;
    }
  }

  public ArrayList<LightScheduleItem> getItems()
  {
    // Returns the model's own list, not a copy.
    return model.getItems();
  }

}
