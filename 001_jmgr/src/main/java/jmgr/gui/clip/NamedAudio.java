/*
 * Pairs a display name with a streamed audio, so table cells can show the name and control the
 * audio.
 */
package jmgr.gui.clip;

import jmgr.audio.StreamedAudio;

public class NamedAudio
{
  private String name;
  private StreamedAudio audio;
  
  public NamedAudio(String name, StreamedAudio audio)
  {
    super();
    this.name = name;
    this.audio = audio;
  }
  
  public StreamedAudio getAudio()
  {
    return audio;
  }
  
  public String getName()
  {
    return name;
  }
}
