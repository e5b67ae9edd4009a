/*
 * Plays generated tones through the main window and checks the clip table, the music level and
 * fade, and the scheduler, reusing the component and thread helpers of MainWindowTest. Each test
 * first writes a WAV tone, then calls open, which writes a one-track document, makes it the last
 * file and builds the window. Results that appear on other threads are polled with waitFor, and
 * Swing state is read through edt wherever the table must be asked on the event thread.
 * winampVolume reads the player volume by reflection through a private Proxy method.
 */
package jmgr.gui;

import static jmgr.gui.MainWindowTest.all;
import static jmgr.gui.MainWindowTest.button;
import static jmgr.gui.MainWindowTest.edt;
import static jmgr.gui.MainWindowTest.first;
import static jmgr.gui.MainWindowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jmgr.doc.ScheduleItem;
import jmgr.gui.clip.ClipTable;
import jmgr.gui.clip.NamedAudio;
import jmgr.gui.clip.TrackPosition;
import jmgr.gui.clip.VolumeRenderer;
import jmgr.gui.schedule.ScheduleFrame;
import jmgr.gui.schedule.ScheduleTable;
import jmgr.gui.track.PlayRenderer;
import jmgr.gui.track.TracksTable;
import jmgr.winamp.Proxy;

import org.jallerex.utils.lang.OptionsCache;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Playback jobs from the main window, on tones the tests write. Needs ALSA_CONFIG_PATH pointing at
 * stubs/alsa.conf and the Winamp stand-in on java.library.path.
 */
public class PlaybackTest {
	@TempDir
	Path dir;
	/**
	 * Set by open, which each test calls first, and disposed by tearDown with its listeners
	 * removed.
	 */
	MainWindow window;

	@AfterEach
	void tearDown() throws Exception {
		edt(() -> {
			for (var l : window.getWindowListeners())
				window.removeWindowListener(l);
			window.dispose();
			return null;
		});
	}

	/** Opens a document with one track "Tone" of the given file, and the given schedule items. */
	void open(String file, String schedule) throws Exception {
		// Written anew for each test under its own temporary directory, with the track file path
		// put straight into the fileName attribute.
		File doc = dir.resolve("doc.xml").toFile();
		Files.writeString(doc.toPath(), "<jingleDocument><mixingInfo/><tracks><track name=\"Tone\" fileName=\"" + file
				+ "\" volume=\"1.0\"/></tracks><schedule>" + schedule + "</schedule></jingleDocument>");
		// The options are set up before lastFile is stored, so that the window built below opens
		// this document.
		new OptionsCache(dir.resolve("options.xml").toString(), false);
		OptionsCache.put(MainWindow.class, "lastFile", doc.getPath());
		// Called before the window is built, so the music panel finds the player when it starts.
		Proxy.detectWinamp();
		window = edt(() -> new MainWindow());
	}

	String tone(double seconds) throws Exception {
		// 8000 Hz, 16-bit, mono, signed, little-endian PCM.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// One frame per sample, so tone(1) gives 8000 frames, or 16000 bytes.
		int frames = (int) (8000 * seconds);
		byte[] data = new byte[frames * 2];
		for (int i = 0; i < frames; i++) {
			// A sine of amplitude 3000 that advances 0.3 radians per sample, well inside the
			// 16-bit range.
			int sample = (int) (3000 * Math.sin(i * 0.3));
			// The low byte comes first, matching the little-endian format.
			data[2 * i] = (byte) sample;
			data[2 * i + 1] = (byte) (sample >> 8);
		}
		File file = dir.resolve("tone.wav").toFile();
		// The stream length is given in frames, so the file holds exactly the generated samples.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames), AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}

	/** Clicks one of the two play buttons of the first track. */
	void play(int button) throws Exception {
		TracksTable tracks = first(window, TracksTable.class);
		edt(() -> {
			// Column 3 of the tracks table holds the play buttons; editing that cell puts the
			// PlayRenderer there, where its buttons can be clicked.
			tracks.editCellAt(0, 3);
			all((PlayRenderer) tracks.getEditorComponent(), AbstractButton.class).get(button).doClick();
			return null;
		});
	}

	int level() {
		// The music level is the value of the progress bar in the music panel; the tests treat 255
		// as full, unlowered music.
		return first(first(window, WinampFrame.class), JProgressBar.class).getValue();
	}

	/** The volume the Winamp stand-in holds; setting it answers the one it replaces. */
	static int winampVolume() throws Exception {
		Method send = Proxy.class.getDeclaredMethod("sendWinampMessage", int.class, int.class, int.class);
		send.setAccessible(true);
		// The first call sets the volume to 0 and answers the volume it replaces.
		int volume = (int) send.invoke(null, 1, 122, 0);
		// The volume just read is sent straight back, so reading it leaves the player as it was.
		send.invoke(null, 1, 122, volume);
		return volume;
	}

	// ALSA's null device takes the whole tone at once, so a clip's row lives for about half a
	// second and its position jumps to the end.

	@Test
	void playShowsClipThatAdvancesAndGoes() throws Exception {
		open(tone(1), "");
		play(0);
		ClipTable clips = first(window, ClipTable.class);
		assertEquals(1, clips.getRowCount());
		// The renderer is prepared on the event thread; the label of column 0 carries the track
		// name.
		assertEquals("Tone", ((JLabel) edt(() -> clips.prepareRenderer(clips.getCellRenderer(0, 0), 0, 0))).getText());
		int[] seen = new int[1];
		// Each poll runs on the event thread through edt, so the row count and renderer are read
		// there.
		waitFor(() -> edt(() -> {
			if (clips.getRowCount() == 0)
				return true;
			// Only the highest position seen is kept, since the row may disappear between two
			// polls.
			seen[0] = Math.max(seen[0], ((TrackPosition) clips.prepareRenderer(clips.getCellRenderer(0, 1), 0, 1)).getValue());
			return false;
		}));
		// 1000000 is the position reached at the end of the clip.
		assertEquals(1000000, seen[0]);
	}

	@Test
	void clipSliderSetsGainAndStopEndsIt() throws Exception {
		open(tone(5), "");
		ClipTable clips = first(window, ClipTable.class);
		// Play, volume change and stop run in one edt call, so the 5-second clip cannot end on its
		// own before it is stopped.
		NamedAudio clip = edt(() -> {
			// one event-thread turn from play to stop, before the clip ends by itself
			TracksTable tracks = first(window, TracksTable.class);
			tracks.editCellAt(0, 3);
			all((PlayRenderer) tracks.getEditorComponent(), AbstractButton.class).get(0).doClick();
			clips.editCellAt(0, 2);
			((VolumeRenderer) clips.getEditorComponent()).setValue(5000);
			clips.editCellAt(0, 3);
			((AbstractButton) clips.getEditorComponent()).doClick();
			return (NamedAudio) clips.getValueAt(0, 0);
		});
		assertEquals(0.5f, clip.getAudio().getVolume(), 0.01f);
		// Stopping removes the clip's row, but only once the clip has ended, so the test waits for
		// it.
		waitFor(() -> clips.getRowCount() == 0);
	}

	@Test
	void fadeLowersMusicAroundJingle() throws Exception {
		open(tone(1), "");
		long[] started = new long[1];
		// The listener records the moment the first clip row appears, which is when the jingle
		// starts.
		first(window, ClipTable.class).getModel().addTableModelListener(e -> {
			if (started[0] == 0 && ((TableModel) e.getSource()).getRowCount() == 1)
				started[0] = System.currentTimeMillis();
		});
		long clicked = System.currentTimeMillis();
		play(1);
		// 300 ms in, the fade has begun but the jingle has not yet started.
		Thread.sleep(300);
		// The level is strictly between zero and full, so the music is lowered, not muted.
		assertTrue(level() < 255 && level() > 0);
		assertTrue(winampVolume() < 255);
		waitFor(() -> started[0] != 0);
		// The jingle starts at least 500 ms after the click, after the music has been lowered.
		assertTrue(started[0] - clicked >= 500);
		// back to the slider's level once the jingle has ended
		waitFor(() -> level() == 255);
		assertEquals(255, winampVolume());
	}

	@Test
	void clipRowsChangeOnlyWhenTheSwingThreadTellsTheTable() throws Exception {
		open(tone(0.5), "");
		TableModel clips = first(window, ClipTable.class).getModel();
		play(1);
		CountDownLatch release = new CountDownLatch(1);
		// This task holds the event thread until the latch is released, so no table model event
		// can be delivered in the meantime.
		SwingUtilities.invokeLater(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			// the jingle starts and ends while the Swing thread is held, so the table is not told yet
			for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(5))
				assertEquals(0, clips.getRowCount());
		} finally {
			// Released in finally, so the event thread is freed even when an assertion fails;
			// otherwise tearDown's invokeAndWait would wait forever.
			release.countDown();
		}
		// Once the held events are delivered the fade completes, and the row that came and went
		// leaves the table empty.
		waitFor(() -> level() == 255);
		assertEquals(0, clips.getRowCount());
	}

	@Test
	void fadeRestoresMusicAtOnceWhenJingleCannotStart() throws Exception {
		// The track points to a file that does not exist, so the jingle cannot be played.
		open(dir.resolve("missing.wav").toString(), "");
		play(1);
		Thread.sleep(300);
		// The fade still starts before the failure is found.
		assertTrue(level() < 255);
		waitFor(() -> level() == 255);
		assertEquals(0, first(window, ClipTable.class).getRowCount());
	}

	@Test
	void musicPanelShowsWinampAndSetsItsVolume() throws Exception {
		open(tone(0.1), "");
		WinampFrame music = first(window, WinampFrame.class);
		// String.valueOf turns a label with null text into "null", so matches never sees null.
		waitFor(() -> all(music, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).matches("Nalezen Winamp verze +5000")));
		// Setting the slider to 100 moves both the shown level and the player volume to 100.
		edt(() -> first(music, JSlider.class).setValue(100));
		assertEquals(100, level());
		assertEquals(100, winampVolume());
	}

	@Test
	void schedulerPlaysDueItemAndReactivateMakesItDueAgain() throws Exception {
		// The one item, at 0:00, plays the generated tone and is expected to be played by the
		// scheduler.
		open(tone(0.3), "<item time=\"0:00\" track=\"Tone\"/>");
		ScheduleTable table = first(window, ScheduleTable.class);
		ScheduleItem item = (ScheduleItem) table.getValueAt(0, 0);
		// The scheduler marks the item used once it has played it.
		waitFor(item::isUsed);
		String text = ((JLabel) edt(() -> table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0))).getText();
		// A used item is rendered with its time struck through in HTML.
		assertTrue(text.contains("<strike>0:00</strike>"), text);
		// Waiting for full music makes sure the played jingle has ended before reactivating.
		waitFor(() -> level() == 255);

		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			button(first(window, ScheduleFrame.class), "Reaktivovat").doClick();
			// Reaktivovat clears the used flag at once, while still on the event thread.
			assertFalse(item.isUsed());
			return null;
		});
		// With the flag cleared, the scheduler plays the same item again and marks it used a
		// second time.
		waitFor(item::isUsed);
	}
}
