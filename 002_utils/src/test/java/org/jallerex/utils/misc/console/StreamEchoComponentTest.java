/*
 * Tests StreamEchoComponent shown in a real frame. Text is written through its inner
 * ConsoleStream, mouse presses and drags are dispatched directly, and copying is done by calling
 * the key listeners with Ctrl+Insert. The result is read from the system clipboard, which is
 * preset to "none" so that a copy with no selection can be detected. Row heights come from the
 * scrollable unit increment, so positions are given in rows rather than pixels.
 */
package org.jallerex.utils.misc.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StreamEchoComponentTest {
	StreamEchoComponent echo;
	JFrame frame = new JFrame();
	int row;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("org.jallerex.utils.consoleEcho", "none");
		SwingUtilities.invokeAndWait(() -> {
			echo = new StreamEchoComponent();
			frame.add(new JButton("first"), "North");
			frame.add(echo);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		// Used as the height of one text row; select places its press at row from * row + 2.
		row = echo.getScrollableUnitIncrement(null, 0, 0);
	}

	@AfterEach
	void tearDown() {
		frame.dispose();
	}

	void write(boolean error, String text) throws Exception {
		// A fresh stream for each call; error picks the error stream rather than standard output.
		OutputStream out = echo.new ConsoleStream(error);
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Presses the mouse on row from, at x 1, drags to (x, y) and releases. */
	void select(int from, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Press at x 1, two pixels into the given row.
			echo.dispatchEvent(new MouseEvent(echo, MouseEvent.MOUSE_PRESSED, 0, 0, 1, from * row + 2, 1, false));
			echo.dispatchEvent(new MouseEvent(echo, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
		});
	}

	/** Ctrl+Insert to the component's key listener, and what the clipboard holds then. */
	String copy() throws Exception {
		// If the copy places nothing on the clipboard, this marker comes back.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("none"), null);
		KeyEvent key = new KeyEvent(echo, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED);
		// Each listener is called on the event thread with the same Ctrl+Insert event.
		for (KeyListener l : echo.getKeyListeners())
			SwingUtilities.invokeAndWait(() -> l.keyPressed(key));
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	void outputAndErrorLinesKeepTheirTwoByteCharacters() throws Exception {
		List<String> lines = new ArrayList<String>();
		echo.addConsoleListener((text, error) -> lines.add((error ? "err " : "out ") + text));
		OutputStream out = echo.new ConsoleStream(false);
		OutputStream err = echo.new ConsoleStream(true);
		// the two streams' bytes interleave, as when a process writes both at once
		out.write(0xC3);
		err.write(0xC3);
		err.write(0xA1);
		out.write(0xA9);
		out.write('\n');
		err.write('\n');
		// The listener receives each line without its '\n' and with the error flag of the stream
		// that wrote it.
		assertEquals(List.of("out \u00e9", "err \u00e1"), lines);
	}

	@Test
	void clickTakesTheFocusAndDraggingAboveTheTopSelectsFromTheFirstRow() throws Exception {
		write(false, "first line\nsecond line\n");
		// The button takes the focus first, so only the click can hand it to the echo component.
		SwingUtilities.invokeAndWait(() -> frame.getContentPane().getComponent(0).requestFocusInWindow());
		// A drag three rows above the top starts on row 1 and clamps to row 0, so the copy holds
		// only the first line plus the line separator.
		select(1, 1, -3 * row);
		// Focus changes arrive later through the event queue, so this polls for up to five
		// seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!echo.isFocusOwner() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(echo.isFocusOwner());
		assertEquals("first line" + System.lineSeparator(), copy());
	}

	@Test
	void selectionFollowsItsLinesWhenOldOnesAreDropped() throws Exception {
		write(false, "a\nbb\nccc\n");
		echo.setLineLimit(3);
		// Row 2 is "ccc"; the drag to x 300 on the same row covers the whole line.
		select(2, 300, 2 * row + 2);
		SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		// The fourth line pushes "a" out under the limit of 3, and the selection moves up with
		// "ccc".
		write(false, "dddd\n");
		assertEquals("ccc", copy());
	}

	@Test
	void clearDropsTheSelection() throws Exception {
		write(false, "a long line\n");
		select(0, 300, 2);
		echo.clear();
		write(false, "ab\n");
		// Clearing removes the selection, so the text written afterwards is not copied and the
		// marker stays.
		assertEquals("none", copy());
	}
}
