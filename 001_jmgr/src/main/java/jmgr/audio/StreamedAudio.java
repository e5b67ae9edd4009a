/*
 * Plays an audio file by streaming it to a SourceDataLine from its own thread, so the whole file
 * never sits in memory. The constructor opens the stream and the line. start() starts the line and
 * a PlaybackThread, which copies buffers until the stream ends or the volatile stopRequest flag is
 * set. Each exit path then notifies AudioListeners and closes the line and stream. Volume is
 * exposed as a linear factor that maps to the line's mute and master-gain controls.
 */
package jmgr.audio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jallerex.utils.math.MathUtils;

public class StreamedAudio {
    /**
     * Raw list of AudioListener; fireStopped iterates it on the playback thread.
     */
    ArrayList listeners = new ArrayList();
            
    private AudioInputStream stream;
    private SourceDataLine line;

    private int frameSize;
    private long frameLength;
    private double frameRate;

    public StreamedAudio(String pathName) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
        stream = AudioSystem.getAudioInputStream(new File(pathName));

        AudioFormat format = stream.getFormat();
        frameSize = format.getFrameSize();
        frameRate = format.getFrameRate();
        frameLength = stream.getFrameLength();
        
        // The buffer size here is only part of the line request; open(format) below lets the line
        // choose its own buffer size.
        DataLine.Info info = new DataLine.Info(
                SourceDataLine.class, stream.getFormat(), ((int) frameLength) * frameSize
        );
        // If getLine or open throws, the finally block closes the stream before the exception
        // leaves the constructor, so a failed construction holds no open stream.
        boolean opened = false;
        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(stream.getFormat());
            opened = true;
        } finally {
            if (!opened) {
                stream.close();
            }
        }
    }

    /**
     * Volume 0 only sets mute and leaves the gain as it was. Other values also clear mute.
     */
    public void setVolume(float volume) {
        BooleanControl muteControl = (BooleanControl) line.getControl(BooleanControl.Type.MUTE);
        if (volume == 0) {
            muteControl.setValue(true);
        } else {
            FloatControl gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);

            // Converts the linear factor to decibels as 20·log10(volume): 1.0 gives 0 dB and 0.5
            // gives about -6.02 dB. Values above 1 give positive gain, and setValue throws if the
            // result is outside the control's range.
            float dB = (float) (Math.log(volume) / Math.log(10.0) * 20.0);
            gainControl.setValue(dB);

            muteControl.setValue(false);
        }
    }

    public long getMicrosecondLength() {
        return MathUtils.round(frameLength * 1000000L / frameRate);
    }

    /**
     * getFramePosition is an int, and multiplying it by 1000000L makes the product a long before
     * the division by the double rate. For example, frame 44100 at 44100 Hz gives 1,000,000 µs.
     */
    public long getMicrosecondPosition() {
        return MathUtils.lround(line.getFramePosition() * 1000000L / frameRate);
    }

    /**
     * This is the inverse of setVolume, 10^(dB/20), so -6.02 dB returns about 0.5. While the line
     * is muted it returns 0 whatever the gain is.
     */
    public float getVolume() {
        BooleanControl muteControl = (BooleanControl) line.getControl(BooleanControl.Type.MUTE);
        if (muteControl.getValue()) {
            return 0;
        } else {
            FloatControl gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);

            float dB = gainControl.getValue();

            float volume = (float)Math.exp((dB * Math.log(10.0) / 20.0));
            return volume;
        }
    }

    private class PlaybackThread extends Thread {
        public PlaybackThread() {
            super("StreamedClip playback thread");
        }

        /**
         * The read buffer matches the line's buffer size, so each chunk fits the line.
         */
        public void run() {
            byte buf[] = new byte[line.getBufferSize()];
            int numRead = 0, offset = 0;

            try {
                try {
                    // The check comes before the first read so that a stop requested before the
                    // thread runs skips playback.
                    signalStop();
                    while ((numRead = stream.read(buf, 0, buf.length)) >= 0) {
                        totalBytesRead += numRead;
                        // write may return fewer bytes than asked, so the loop keeps writing the
                        // remainder. It checks for a stop before each write so that stop()
                        // interrupts even a partly written chunk.
                        for (offset = 0; offset < numRead;) {
                            signalStop();
                            offset += line.write(buf, offset, numRead - offset);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptException ex) {
                    // stop was requested
                }

                line.drain();
                line.flush();
            } finally {
                // The finally block runs on normal end, on a stop request, on an IOException and
                // on a runtime failure. Listeners are called before close(), so they run while the
                // line is still open.
                fireStopped();

                close();
            }
        }

        public class InterruptException extends Exception {
        }

        /**
         * Throws instead of returning a flag, so one catch leaves both nested loops.
         */
        private void signalStop() throws InterruptException {
            if (stopRequest) {
                throw new InterruptException();
            }
        }

    }

    private long totalBytesRead = 0;
    /**
     * volatile because stop() sets it from another thread and the playback thread reads it.
     */
    private volatile boolean stopRequest;

    /**
     * The line is started before the thread, so data written from the first write on starts
     * playing.
     */
    public void start() {
        line.start();
        new PlaybackThread().start();
    }

    /**
     * Flushing discards queued data and frees a blocked write, so the playback thread reaches its
     * next signalStop check promptly.
     */
    public void stop() {
        stopRequest = true;
        line.flush();
    }

    /**
     * Sets the stop flag first so that a running playback thread exits instead of writing to a
     * closed line. The playback thread's own finally also calls close().
     */
    public void close() {
        stop();
        line.close();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fireStopped() {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            AudioListener listener = (AudioListener) iter.next();
            listener.stopped();
        }
    }

    public void addAudioListener(AudioListener listener) {
        listeners.add(listener);
    }

    public void removeAudioListener(AudioListener listener) {
        listeners.remove(listener);
    }
}
