/*
 * One schedule entry: a time string in hours:minutes form, the Track to play, and a used flag that
 * only drives strikethrough display. Time is compared and shifted by converting it to total
 * minutes, with -1 marking a null or malformed time. writeXml stores time and track name only, so
 * used is not saved.
 */
package jmgr.doc;

import java.text.DecimalFormat;
import java.util.EnumSet;
import java.util.Hashtable;

import org.jallerex.utils.lang.FormatProvider;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class ScheduleItem implements Comparable<ScheduleItem>, FormatProvider {
    private Track track;
    private String time;
    private boolean used;
    
    public ScheduleItem(String time, Track track) {
        setTime(time);
        setTrack(track);
    }
    
    /**
     * The track attribute must be present, because Hashtable rejects a null key. A name that is
     * not in the map gives a null track.
     */
    public ScheduleItem(Attributes attributes, Hashtable<String, Track> map) {
        this.time = attributes.getValue("time");
        this.track = map.get(attributes.getValue("track"));
    }
    
    public boolean isUsed() {
        return used;
    }
    
    public void setUsed(boolean used) {
        this.used = used;
    }
    
    public String getTime() {
        return time;
    }

    public int getTimeAsMinutes() {
        String time = getTime();

        if (time == null) {
            return -1;
        }
        
        return getTimeAsMinutes(time);
    }

    /**
     * Hours are not wrapped: 545 gives "9:05" and 1500 gives "25:00".
     */
    public static String getTimeAsString(int minutes) {
        return minutes/60 + ":" + new DecimalFormat("00").format(minutes%60);
    }
    
    /**
     * "9:05" splits into two tokens and gives 9·60+5 = 545. "9" or "9:05:00" has the wrong token
     * count and "a:05" fails parsing, so each returns -1.
     */
    public static int getTimeAsMinutes(String time) {
        String[] tokens = time.split(":");
        if (tokens.length != 2) {
            return -1;
        }

        int hours, mins;
        try {
            hours = Integer.parseInt(tokens[0]);
            mins = Integer.parseInt(tokens[1]);
        } catch (NumberFormatException e) {
            return -1;
        }

        return hours*60 + mins;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }


    /**
     * Compares total minutes, so "9:05" (545) sorts after "8:59" (539) even though it is the
     * shorter string.
     */
    public int compareTo(ScheduleItem item) {
        return new Integer(getTimeAsMinutes()).compareTo(new Integer(item.getTimeAsMinutes()));
    }

    /**
     * Leaves items with a missing or malformed time unchanged. For example, "9:05" shifted by 60
     * becomes "10:05".
     */
    public void shift(int shift) {
        int minutes = getTimeAsMinutes();
        if (minutes == -1) {
            return;
        }
        setTime(getTimeAsString(minutes + shift));
    }

    public void writeXml(XmlWriter writer) {
        writer.writeElement("item", 
                "time", time,
                "track", (track != null ? track.getName() : null)
        );
    }

    /**
     * Only the used flag affects formatting: a used item is struck through and any other item gets
     * an empty set.
     */
    public EnumSet<Format> getFormat() {
        EnumSet<FormatProvider.Format> f = EnumSet.noneOf(Format.class);
        if (isUsed()) {
            f.add(Format.STRIKETHROUGH);
        }
        return f;
    }
}
