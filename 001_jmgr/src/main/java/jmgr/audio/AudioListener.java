/*
 * StreamedAudio's playback thread calls stopped() once when playback ends for any reason, before
 * the audio is closed.
 */
package jmgr.audio;

public interface AudioListener {
    void stopped();
}
