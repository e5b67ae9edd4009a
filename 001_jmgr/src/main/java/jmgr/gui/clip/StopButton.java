/*
 * Button that serves as both renderer and editor of the stop column. install puts one
 * renderer-editor on the column, init binds the button to the row's clip, and a click stops that
 * clip's audio.
 */
package jmgr.gui.clip;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.swing.RendererEditorComponent;
import org.jallerex.utils.swing.SimpleTableCellRendererEditor;

public class StopButton extends JButton implements RendererEditorComponent
{
  private NamedAudio audio;
  
  public StopButton()
  {
    // The stop icon is set through super because this class's own setIcon ignores every icon,
    // which keeps the renderer machinery from replacing it.
    super.setIcon(ResourceManager.getIcon("stop.png", getClass()));
    addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        onStop();
      }
    });
    setMargin(new Insets(0, 2, 0, 2));
  }
  
  @Override
  public void setIcon(Icon icon)
  {
    // this must be captured for this button
  }
  
  protected void onStop()
  {
    SwingUtilities.invokeLater(new Runnable(){
      @Override
      public void run()
      {
        audio.getAudio().stop();
      }});
  }

  public void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // audio names the row this button was last initialised for, and onStop stops that clip.
    audio = (NamedAudio) value;
  }

  public static void install(JTable table, int column)
  {
    SimpleTableCellRendererEditor rendererEditor = new SimpleTableCellRendererEditor()
    {
      @Override
      protected RendererEditorComponent createRendererEditor()
      {
        return new StopButton();
      }
    }.setClicksToStart(1);
    
    table.getColumnModel().getColumn(column).setCellRenderer(rendererEditor);
    table.getColumnModel().getColumn(column).setCellEditor(rendererEditor);
  }

  @Override
  public Object getEditorValue()
  {
    return this;
  }
}
