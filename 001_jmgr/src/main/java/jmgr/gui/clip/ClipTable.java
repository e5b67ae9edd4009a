/*
 * Table of playing clips. Column 0 shows the clip name and column 1 a progress bar, while the
 * volume and stop columns get slider and button renderer-editors.
 */
package jmgr.gui.clip;

import java.text.DecimalFormat;

import org.jallerex.utils.swing.MyTable;
import org.jallerex.utils.swing.SimpleTableCellRenderer;
import org.jallerex.utils.swing.TableRendererComponent;
import org.jallerex.utils.swing.TableUtils;

public class ClipTable extends MyTable
{
  public ClipTable(ClipModel model)
  {
    super(model);
    getColumnModel().getColumn(0).setCellRenderer(new SimpleTableCellRenderer.Simpler()
    {
      @Override
      public String getCellText(Object value)
      {
        return (value instanceof NamedAudio) ? ((NamedAudio) value).getName() : null;
      }
    });
    getColumnModel().getColumn(1).setCellRenderer(new SimpleTableCellRenderer()
    {
      @Override
      protected TableRendererComponent createRenderer()
      {
        return new TrackPosition();
      }
    });
    VolumeRenderer.install(this, ClipModel.VOLUME);
    StopButton.install(this, ClipModel.STOP);
    // The stop column's width is fixed to a stop button's preferred width, so the button is
    // neither stretched nor clipped.
    TableUtils.setFixedWidth(this, ClipModel.STOP, new StopButton().getPreferredSize().width);
  }

  /**
   * Formats whole seconds as m:ss, e.g. 125 gives 2:05. Minutes are not padded, and seconds are
   * always padded to two digits.
   */
  protected String formatSeconds(int seconds)
  {
    return new StringBuilder(
        new DecimalFormat("0").format(seconds / 60)).append(":").append(
        new DecimalFormat("00").format(seconds % 60)).toString();
  }

}
