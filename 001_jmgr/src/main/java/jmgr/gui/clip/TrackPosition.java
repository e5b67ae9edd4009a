/*
 * Progress-bar renderer for a clip's play position. init sets the maximum to the audio length and
 * the value to the position, both in microseconds, so 30,000,000 of 120,000,000 fills a quarter of
 * the bar.
 */
package jmgr.gui.clip;

import javax.swing.Icon;
import javax.swing.JProgressBar;
import javax.swing.JTable;

import org.jallerex.utils.swing.TableRendererComponent;

public class TrackPosition extends JProgressBar implements TableRendererComponent
{
  public TrackPosition()
  {
    setStringPainted(false);
    setBorderPainted(false);
  }

  /**
   * Text and icons are ignored, so the bar draws no label.
   */
  @Override
  public void setText(String value)
  {
  }

  @Override
  public String getText()
  {
    return null;
  }

  @Override
  public void setIcon(Icon icon)
  {
    // we want no icons on this component 
  }

  @Override
  public void init(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    NamedAudio clip = (NamedAudio) value;
    setMaximum((int) clip.getAudio().getMicrosecondLength());
    setValue((int) clip.getAudio().getMicrosecondPosition());
  }
}
