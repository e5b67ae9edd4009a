/*
 * Slider that serves as renderer and editor of the volume column. init loads the clip's volume
 * into it, and moving it writes the volume back to the same clip.
 */
package jmgr.gui.clip;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

import org.jallerex.utils.swing.MySlider;

import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.RendererEditorComponent;
import org.jallerex.utils.swing.SimpleTableCellRendererEditor;

public class VolumeRenderer extends MySlider implements RendererEditorComponent
{
  private NamedAudio clip;
  private TableCellEditor editor;

  public TableCellEditor getEditor()
  {
    return editor;
  }

  private VolumeRenderer(TableCellEditor editor)
  {
    super();
    this.editor = editor;
    setMinimum(0);
    setMaximum(RESOLUTION);
    // The listener is added after the minimum and maximum are set, so those changes do not reach
    // onSliderChanged while clip is still null.
    addChangeListener(new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent e)
      {
        onSliderChanged();
      }
    });
  }

  protected void onSliderChanged()
  {
    // Maps slider steps to a volume from 0 to 1, e.g. 7500 gives 0.75.
    clip.getAudio().setVolume(getValue() / (float) RESOLUTION);
  }

  @Override
  public void setText(String value)
  {
  }

  @Override
  public Object getEditorValue()
  {
    return this;
  }

  @Override
  public void setIcon(Icon icon)
  {
    // renderer slider has no icon
  }

  /**
   * Steps per full volume, so a volume of 0.25 becomes slider value 2500.
   */
  private final int RESOLUTION = 10000;

  @Override
  public void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    clip = (NamedAudio) value;
    int volume = MathUtils.round(clip.getAudio().getVolume() * RESOLUTION);
    // setValue fires the change listener, which writes this rounded volume straight back to the
    // clip.
    setValue(volume);
  }

  public static void install(JTable table, int column)
  {
    SimpleTableCellRendererEditor rendererEditor = new SimpleTableCellRendererEditor()
    {
      @Override
      protected RendererEditorComponent createRendererEditor()
      {
        // Passes the owning renderer-editor, which getEditor then returns.
        return new VolumeRenderer(this);
      }
    }.setClicksToStart(1);
    
    table.getColumnModel().getColumn(column).setCellRenderer(rendererEditor);
    table.getColumnModel().getColumn(column).setCellEditor(rendererEditor);
  }

  @Override
  public String getText()
  {
    return null;
  }
}
