/*
 * A playable track: an audio file, a display name and a per-track volume factor, read from or
 * written to a track element. play() opens the file as StreamedAudio and hands it to ClipFrame
 * with the track's volume. playWithFade() wraps that on a background thread between WinampFrame
 * volume calls: it lowers the master volume and waits for the jingle delay before playing, then
 * raises the volume again when the clip reports it has stopped, or right away if playback could
 * not start.
 */
package jmgr.doc;

import java.io.File;

import jmgr.audio.AudioListener;
import jmgr.audio.StreamedAudio;
import jmgr.gui.WinampFrame;
import jmgr.gui.clip.ClipFrame;
import jmgr.gui.clip.NamedAudio;

import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class Track {
    private File file;
    private String name;
    private float volume = 1.0f;
    
    /**
     * Package-private; Tracks.createNewTrack uses it with a null file and a null name.
     */
    Track(File file, String name) {
        this.file = file;
        this.name = name;
    }

    public Track(Attributes attributes) {
        String fileName = attributes.getValue("fileName");
        this.file = (fileName != null ? new File(fileName) : null);
        this.name = attributes.getValue("name");
        // The volume attribute is required: Float.parseFloat throws on a missing or non-numeric
        // value.
        this.volume = Float.parseFloat(attributes.getValue("volume"));
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
    
    public String getFileAsText() {
        return (file != null ? file.toString() : "");
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public String toString() {
        return getName();
    }

    //  @return the clip that started playback, or null on failure
    public StreamedAudio play() {
        StreamedAudio audio = null;
        try {
            // A null file makes file.toString() throw. That exception, like any failure to open
            // the audio, is caught below, so play() returns null rather than throwing.
            audio = new StreamedAudio(file.toString());
            if (audio != null) {
                ClipFrame.addClip(new NamedAudio(getName(), audio), getVolume());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return audio;
    }

    public void playWithFade() {
        // Runs on a new thread so that the caller returns at once while the volume steps run.
        new Thread() {
            public void run() {
                playWithFadeImpl();
            }
        }.start();
    }

    protected void playWithFadeImpl() {
        WinampFrame.decreaseMasterVolume();
        WinampFrame.delayJingle();
        
        StreamedAudio audio = play();
        if (audio != null) {
            // The listener runs on the audio's playback thread when playback ends, so the master
            // volume comes back however the clip stops.
            audio.addAudioListener(new AudioListener() {
                public void stopped() {
                    WinampFrame.increaseMasterVolume();
                }
            });
        } else {
            // Playback failed to start, so no stop event will come, and the volume is restored
            // here so it does not stay lowered.
            WinampFrame.increaseMasterVolume();
        }
    }

    public void writeXml(XmlWriter writer) {
        writer.writeElement("track", 
            "name", name,
            "fileName", (file != null ? file.toString() : null),
            "volume", String.valueOf(volume)
        );
    }
}
