package jmgr.gui.clip;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jmgr.audio.AudioListener;

import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.swing.SimpleTableModel;

/**
 * One row per playing clip. Every column gets the whole NamedAudio, and each renderer picks out
 * what it shows.
 */
public class ClipModel extends SimpleTableModel<NamedAudio>
{
  private ArrayList<NamedAudio> clips = new ArrayList<NamedAudio>();
  /**
   * Every 100 ms it repaints only the time column, so the progress bars advance while the clips
   * play.
   */
  Timer timer = new Timer(100, new ActionListener()
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Row 0 only supplies the column's x and width. The repaint height spans the whole table.
      Rectangle rect = table.getCellRect(0, 1, true);
      table.repaint(rect.x, 0, rect.width, table.getHeight());
    }
  });
  
  private JTable table;
  
  public static final int NAME = 0;
  public static final int TIME = 1;
  public static final int VOLUME = 2;
  public static final int STOP = 3;

  public ClipModel()
  {
    super(new String[] {"Znělka", "Čas", "Hlasitost", ""});
  }

  public void setTable(JTable table)
  {
    this.table = table;

  }

  @Override
  public int getRowCount()
  {
    return clips.size();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if (columnIndex != STOP && columnIndex != VOLUME)
      return false;
    return true;
  }

  @Override
  public NamedAudio getValueAt(int rowIndex, int columnIndex)
  {
    return clips.get(rowIndex);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // TODO: co s tim?
  }

  /**
   * Can be called from any thread. The list changes on the Swing thread, where the table reads it,
   * and at once when called there.
   */
  public void addClip(final NamedAudio clip)
  {
    MySwingUtils.invokeInAwt(new Runnable()
    {
      @Override
      public void run()
      {
        clips.add(clip);
        fireTableChanged();
        // Starts the timer only when needed. A running timer is left alone.
        startTimer();
      }
    });
    // The listener captures this exact clip, so the row removed is the one whose audio stopped.
    clip.getAudio().addAudioListener(new AudioListener()
    {
      @Override
      public void stopped()
      {
        onClipFinished(clip);
      }
    });
  }

  /**
   * Runs from the audio's stopped callback. The list changes on the Swing thread, together with
   * the row-deleted event, so the table never paints a row count it has not been told of.
   */
  protected synchronized void onClipFinished(final NamedAudio clip)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        final int index = clips.indexOf(clip);
        // A clip that is no longer listed is ignored, so a second stopped call removes nothing.
        if (index != -1)
        {
          clips.remove(index);
          fireRowDeleted(index);
        }
      }
    });
  }

  private void startTimer()
  {
    if (!timer.isRunning())
      timer.start();
  }
}
