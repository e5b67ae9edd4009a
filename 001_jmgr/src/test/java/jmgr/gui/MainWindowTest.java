/*
 * Drives a real MainWindow through its own buttons, menu items, cell editors and modal dialogs.
 * Each test starts from a freshly written two-track document, which the window reopens as its last
 * file. All work on Swing components goes through edt, which runs it with invokeAndWait and
 * rethrows its exceptions on the test thread. A modal dialog blocks the click that opens it, so
 * answer is armed before that click, and its timer then acts on the dialog from the event thread.
 * Components are found by class with all and first, and by text with button and menu.
 */
package jmgr.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jmgr.doc.JingleDocument;
import jmgr.doc.ScheduleItem;
import jmgr.doc.Track;
import jmgr.gui.schedule.MultipleAddDialog;
import jmgr.gui.schedule.ScheduleTable;
import jmgr.gui.track.TrackVolumeRenderer;
import jmgr.gui.track.TracksTable;

import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.misc.console.ConsoleDialog;
import org.jallerex.utils.misc.console.ConsoleIcon;
import org.jallerex.utils.swing.StatusBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the main window, done the way a user does it: buttons, menu items, cell editors
 * and dialogs.
 */
public class MainWindowTest {
	// Schedule times past 24:00 never come due, so the scheduler leaves these tests alone.
	@TempDir
	Path dir;
	/**
	 * Built on the event thread in setUp; each test gets a new one, and tearDown disposes it.
	 */
	MainWindow window;
	File docFile;

	@BeforeEach
	void setUp() throws Exception {
		// Constructed before the static put below and before the window is made, so both work on
		// options kept under the temporary directory; the instance itself is not kept.
		new OptionsCache(dir.resolve("options.xml").toString(), false);
		docFile = dir.resolve("doc.xml").toFile();
		// Two tracks, A at volume 1.0 and B at 0.5, and one schedule item at 30:00 playing B,
		// which the tests expect in row 0 of the schedule table.
		Files.writeString(docFile.toPath(), "<jingleDocument><mixingInfo><increasingVolumeDuration value=\"1500\"/>"
				+ "<decreaseVolumeDuration value=\"2500\"/><jingleDelay value=\"700\"/></mixingInfo><tracks>"
				+ "<track name=\"A\" fileName=\"a.wav\" volume=\"1.0\"/><track name=\"B\" fileName=\"b.wav\" volume=\"0.5\"/>"
				+ "</tracks><schedule><item time=\"30:00\" track=\"B\"/></schedule></jingleDocument>");
		// Storing the path as lastFile is what makes the new window open docFile at start, as
		// startShowsPanelsAndReopensLastFile checks.
		OptionsCache.put(MainWindow.class, "lastFile", docFile.getPath());
		window = edt(() -> new MainWindow());
	}

	@AfterEach
	void tearDown() throws Exception {
		// Without MyFrame's listener, disposing does not end the JVM.
		edt(() -> {
			// Every listener is removed before dispose, so none of them reacts to the window going
			// away.
			for (var l : window.getWindowListeners())
				window.removeWindowListener(l);
			window.dispose();
			return null;
		});
	}

	@Test
	void startShowsPanelsAndReopensLastFile() {
		// all searches the whole component tree, so four Frame panels nested at any depth are
		// counted.
		assertEquals(4, all(window, Frame.class).size());
		assertEquals("Soubor", window.getJMenuBar().getMenu(0).getText());
		assertEquals(1, all(window, StatusBar.class).size());
		assertEquals(1, all(window, ConsoleIcon.class).size());
		TracksTable tracks = first(window, TracksTable.class);
		assertEquals(2, tracks.getRowCount());
		assertEquals("B", ((Track) tracks.getValueAt(1, 0)).getName());
		// The single schedule item is read back through the table, not through the document, to
		// prove the view was filled.
		assertEquals("30:00", ((ScheduleItem) first(window, ScheduleTable.class).getValueAt(0, 0)).getTime());
	}

	@Test
	void documentMenuSavesOpensAndOffersSaveOnClose() throws Exception {
		TracksTable tracks = first(window, TracksTable.class);
		// Přidat appends a row and starts editing its name cell, which the next line types into
		// through the editor component.
		edt(() -> button(first(window, jmgr.gui.track.TracksFrame.class), "Přidat").doClick());
		// the name is still being edited when the document is saved
		edt(() -> ((JTextField) tracks.getEditorComponent()).setText("C"));
		edt(() -> menu("Uložit").doClick());
		// The file read back shows that Uložit committed the open cell edit before writing, since
		// the third track is saved as C.
		assertEquals("C", JingleDocument.open(docFile).getTracks().get(2).getName());

		File copy = dir.resolve("copy.xml").toFile();
		// Armed before the menu click, because the chooser is modal and doClick does not return
		// until it closes.
		choose(copy);
		edt(() -> menu("Uložit Jako").doClick());
		assertEquals(3, JingleDocument.open(copy).getTracks().size());

		edt(() -> menu("Nový").doClick());
		assertEquals(0, tracks.getRowCount());
		choose(copy);
		edt(() -> menu("Otevřít").doClick());
		assertEquals(3, tracks.getRowCount());

		// Closing the window asks whether to save; the answer is yes.
		edt(() -> tracks.getModel().setValueAt("D", 0, 0));
		// Armed first, because the close question is a modal option pane that holds the dispatch
		// below until it is answered.
		answer(d -> first(d, JOptionPane.class).setValue(JOptionPane.YES_OPTION));
		edt(() -> {
			// the first listener is MyFrame's, which would end the JVM
			window.removeWindowListener(window.getWindowListeners()[0]);
			// The document open at this point is copy.xml, reopened above, so the answer yes
			// writes the renamed track D there.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertEquals("D", JingleDocument.open(copy).getTracks().get(0).getName());
	}

	/** Picks the file in the next file chooser. */
	static void choose(File file) {
		answer(d -> {
			JFileChooser chooser = first(d, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	void tracksAddEditAndRemove() throws Exception {
		TracksTable table = first(window, TracksTable.class);
		edt(() -> button(first(window, jmgr.gui.track.TracksFrame.class), "Přidat").doClick());
		// The new track is the third row, index 2, and its name cell is already in editing.
		assertEquals(2, table.getEditingRow());
		edt(() -> {
			((JTextField) table.getEditorComponent()).setText("Gong");
			table.getCellEditor().stopCellEditing();
			table.editCellAt(2, 1);
			first((Container) table.getEditorComponent(), JTextField.class).setText("/x/gong.wav");
			table.getCellEditor().stopCellEditing();
			table.editCellAt(2, 2);
			((TrackVolumeRenderer) table.getEditorComponent()).setValue(2500);
			return table.getCellEditor().stopCellEditing();
		});
		Track track = (Track) table.getValueAt(2, 0);
		assertEquals("Gong", track.getName());
		assertEquals(new File("/x/gong.wav"), track.getFile());
		// The renderer value 2500 set through the volume editor is stored on the track as 0.25.
		assertEquals(0.25f, track.getVolume());

		edt(() -> {
			// Rows 0 and 1 are A and B, so deleting them leaves only the track just added, as the
			// assertSame below checks.
			table.setRowSelectionInterval(0, 1);
			button(first(window, jmgr.gui.track.TracksFrame.class), "Smazat").doClick();
			return null;
		});
		assertEquals(1, table.getRowCount());
		assertSame(track, table.getValueAt(0, 0));
	}

	@Test
	void scheduleAddEditShiftAndAddMultiple() throws Exception {
		ScheduleTable table = first(window, ScheduleTable.class);
		Container frame = first(window, jmgr.gui.schedule.ScheduleFrame.class);
		edt(() -> button(frame, "Přidat").doClick());
		edt(() -> {
			((JTextField) table.getEditorComponent()).setText("29:05");
			table.getCellEditor().stopCellEditing();
			// sorted before 30:00
			table.editCellAt(0, 1);
			// picking a track ends the edit
			((javax.swing.JComboBox) table.getEditorComponent()).setSelectedIndex(1);
			return null;
		});
		// The new item sorted to row 0 because 29:05 comes before the existing 30:00.
		ScheduleItem item = (ScheduleItem) table.getValueAt(0, 0);
		assertEquals("29:05", item.getTime());
		assertEquals("B", item.getTrack().getName());

		// Shifting 29:05 by 70 minutes moves it after 30:00.
		answer(d -> {
			JOptionPane pane = first(d, JOptionPane.class);
			pane.setInputValue("70");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			button(frame, "Posunout").doClick();
			return null;
		});
		// 29:05 plus 70 minutes is 30:15, which sorts after 30:00 into row 1.
		assertEquals("30:15", ((ScheduleItem) table.getValueAt(1, 0)).getTime());

		// Start 31:00, period 30, count 2, one row with offset 5 gives 31:05 and 31:35.
		answer(d -> {
			// The fields come in the order all finds them, depth first, which the test takes as
			// start, period and count.
			List<JTextField> fields = all(d, JTextField.class);
			fields.get(0).setText("31:00");
			fields.get(1).setText("30");
			fields.get(2).setText("2");
			button(d, "Přidat").doClick();
			JTable rows = first(d, JTable.class);
			((JTextField) rows.getEditorComponent()).setText("5");
			rows.getCellEditor().stopCellEditing();
			rows.editCellAt(0, 1);
			((javax.swing.JComboBox) rows.getEditorComponent()).setSelectedIndex(0);
			((MultipleAddDialog) d).endDialog(MultipleAddDialog.OK);
		});
		// The answer armed above fills the modal dialog while this click waits for it to close.
		edt(() -> button(frame, "Přidat více najednou").doClick());
		// Two rows before, plus the two items the dialog makes (31:05 and 31:35), give four rows.
		assertEquals(4, table.getRowCount());
		assertEquals("31:05", ((ScheduleItem) table.getValueAt(2, 0)).getTime());
		assertEquals("31:35", ((ScheduleItem) table.getValueAt(3, 0)).getTime());
		assertEquals("A", ((ScheduleItem) table.getValueAt(3, 0)).getTrack().getName());
	}

	@Test
	void mixingSettingsAreEditedAndSaved() throws Exception {
		PropsTable props = first(window, PropsTable.class);
		// Row 0 shows the 2500 stored as decreaseVolumeDuration in the document, and row 2 is the
		// setting read back below as the jingle delay.
		assertEquals("2500", props.getValueAt(0, 1));
		edt(() -> {
			props.editCellAt(2, 1);
			((JTextField) props.getEditorComponent()).setText("900");
			props.getCellEditor().stopCellEditing();
			menu("Uložit").doClick();
			return null;
		});
		assertEquals(900, JingleDocument.open(docFile).getMixingInfo().getJingleDelay());
	}

	@Test
	void consoleIconFollowsOutputAndOpensConsole() throws Exception {
		ConsoleIcon icon = first(window, ConsoleIcon.class);
		// The icons are compared by identity, so the test only needs to see that the icon changes,
		// not which image it shows.
		Icon quiet = icon.getIcon();
		System.out.println("hello console");
		waitFor(() -> icon.getIcon() != quiet);
		Icon out = icon.getIcon();
		System.err.println("bad news");
		waitFor(() -> icon.getIcon() != out && icon.getIcon() != quiet);

		edt(() -> {
			// A single button-1 click is dispatched directly to the icon, and the assertion below
			// shows that the click opens the console dialog.
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		assertTrue(ConsoleDialog.getInstance().isVisible());
		edt(() -> {
			ConsoleDialog.getInstance().setVisible(false);
			return null;
		});
	}

	// helpers

	static <T> T edt(Callable<T> call) throws Exception {
		// The one-element arrays carry the result and the exception out of the lambda, whose
		// captured locals must stay effectively final.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		// The exception is rethrown on the calling thread, so a failure inside the event-thread
		// code fails the test rather than getting lost.
		if (error[0] != null)
			throw error[0];
		return (T) result[0];
	}

	/**
	 * Lambdas that return nothing, such as a plain doClick, resolve to this overload instead of
	 * the Callable one.
	 */
	static void edt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/** Runs action on the event thread as soon as a modal dialog shows. */
	static void answer(Consumer<JDialog> action) {
		// A Swing Timer fires on the event thread, and it still fires while a modal dialog runs
		// its own event loop, which lets it reach the dialog.
		Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !(w instanceof ConsoleDialog)) {
					// Stopped before the action runs, so the action runs once even if it opens
					// another dialog.
					timer.stop();
					action.accept((JDialog) w);
					return;
				}
		});
		timer.start();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times every 50 ms, about five seconds, and stops early as soon as the
		// condition holds.
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(50);
		// A final check after the loop, so that a timeout fails with an assertion error rather
		// than passing silently.
		assertTrue(condition.call());
	}

	JMenuItem menu(String text) {
		// Only the first menu of the menu bar is searched, which holds every document command the
		// tests use.
		for (Component c : window.getJMenuBar().getMenu(0).getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		throw new AssertionError(text);
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError(text);
	}

	static <T> T first(Container c, Class<T> cls) {
		// Throws IndexOutOfBoundsException when no component of the class exists, which fails the
		// test.
		return all(c, cls).get(0);
	}

	static <T> List<T> all(Container c, Class<T> cls) {
		List<T> list = new ArrayList<>();
		// Children are visited in order and searched depth first, so a parent comes before its
		// descendants, and first returns the earliest match in that order.
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child))
				list.add(cls.cast(child));
			if (child instanceof Container)
				list.addAll(all((Container) child, cls));
		}
		return list;
	}
}
