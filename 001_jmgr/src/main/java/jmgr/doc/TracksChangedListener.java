/*
 * Callback that Tracks invokes after createNewTrack and remove, on the thread that made the
 * change.
 */
package jmgr.doc;

public interface TracksChangedListener {
    public void tracksChanged();
}
