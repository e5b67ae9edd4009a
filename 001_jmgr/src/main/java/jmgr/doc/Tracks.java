/*
 * A modifiable list of Tracks that delegates to an ArrayList and notifies TracksChangedListeners
 * after createNewTrack and remove. add() and the XML loader append without notifying. writeXml
 * writes one track element per entry. The inner XmlHandler rebuilds tracks and also records them
 * in a name-to-Track map that Schedule.XmlHandler later uses to resolve item references.
 */
package jmgr.doc;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class Tracks extends AbstractList<Track> {
    private ArrayList<Track> tracks = new ArrayList<Track>();

    public boolean add(Track track) {
        return tracks.add(track);
    }

    public int size() {
        return tracks.size();
    }

    /**
     * Appends a track with null file and name, notifies listeners, then returns its index, which
     * is always size()-1.
     */
    public int createNewTrack() {
        add(new Track(null, null));
        fireTracksChanged();
        return size()-1;
    }

    public Track remove(int index) {
        Track r = tracks.remove(index);
        fireTracksChanged();
        return r;
    }

    /**
     * A linear scan that returns the first match. Tracks with null names are skipped and no match
     * gives null.
     */
    public Track locateTrackByName(String trackName) {
        for (Track track: tracks) {
            if (track.getName() != null && track.getName().equals(trackName)) {
                return track;
            }
        }
        
        return null;
    }
    

    private ArrayList<TracksChangedListener> listeners = new ArrayList<TracksChangedListener>();
    
    public void addListener(TracksChangedListener listener) {
        listeners.add(listener);
    }
    
    public void removeListener(TracksChangedListener listener) {
        listeners.remove(listener);
    }
    
    private void fireTracksChanged() {
        for (TracksChangedListener listener: listeners) {
            listener.tracksChanged();
        }
    }

    public Track get(int index) {
        return tracks.get(index);
    }

    public void writeXml(XmlWriter writer) {
        writer.writeStartElement("tracks");

        for (Track t: tracks) {
            t.writeXml(writer);
        }
        
        writer.writeEndElement("tracks");
    }

    public class XmlHandler extends ElementHandlerAdapter {
        private Hashtable<String, Track> map;

        public XmlHandler(Hashtable<String, Track> map) {
            this.map = map;
        }

        public IElementHandler startChildElement(String tagName, 
                Attributes attributes) 
        {
            if ("track".equals(tagName)) {
                Track track = new Track(attributes);
                if (track.getName() != null) {
                    // Unnamed tracks stay out of the map, so schedule items cannot refer to them.
                    // With duplicate names the map keeps the last track, while locateTrackByName
                    // returns the first.
                    map.put(track.getName(), track);
                }

                // Appends to the backing list directly, so no TracksChangedListener is notified
                // during loading.
                tracks.add(track);
            } else {
                throw unexpectedTag(tagName);
            }

            return NOP;
        }
    }
}
