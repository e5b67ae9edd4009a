/*
 * One row of the multiple-add table: an offset kept as typed text, plus a track. Either one may be
 * unset.
 */
package jmgr.gui.schedule;

import jmgr.doc.Track;

public class LightScheduleItem 
{
  private String offeset;
  private String name;
  private Track track;
  
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getOffset()
  {
    return offeset;
  }
  
  /**
   * An offset that is unset or not an integer counts as 0, e.g. "abc" gives 0.
   */
  public int getOffsetAsInt()
  {
    try 
    {
      return Integer.parseInt(offeset);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public void setOffset(String value)
  {
    offeset = value;
  }

  public Track getTrack()
  {
    return track;
  }

  public void setTrack(Track track)
  {
    this.track = track;
  }
  
}
