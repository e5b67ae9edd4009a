/*
 * Window that lists the clips now playing; the static addClip sets a clip's volume, starts it and
 * adds it to the table.
 */
package jmgr.gui.clip;

import javax.swing.JScrollPane;

import jmgr.gui.Frame;

public class ClipFrame extends Frame
{
  private ClipModel model;
  private static ClipFrame instance;
  
  public ClipFrame()
  {
    super("Přehrávám");
    // addClip reads this field, so a frame must be built before any clip is added.
    instance = this;
    ClipTable table = new ClipTable(model = new ClipModel());
    add(new JScrollPane(table));
    model.setTable(table);
  }
  
  static public void addClip(NamedAudio clip, float volume)
  {
    clip.getAudio().setVolume(volume);
    clip.getAudio().start();
    instance.model.addClip(clip);
  }
}
