/*
 * Opens a print archive written by FilePrinterJobTest in a PrintPreviewFrame and checks the title,
 * the page chooser and the right-hand preview. It then paints a PrintPreviewComponent into an
 * image to check that a click on a link tells listeners the target page. A second test sets the
 * file after construction, moves the file's modification time forward and sends an activation
 * event, then expects the frame to hold a newly loaded pageable.
 */
package org.jallerex.utils.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jallerex.utils.geom.geom2d.Insets;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PrintPreviewFrameTest {

	/**
	 * Searches depth first for the first component of the given type. When a subtree holds a
	 * match, that subtree is searched twice, once to test and once to return.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}

	@Test
	public void previewsArchiveAndFollowsLinks(@TempDir Path dir) throws Exception {
		File file = FilePrinterJobTest.printArchive(dir.toFile());
		PrintPreviewFrame[] frame = new PrintPreviewFrame[1];
		// The frame is built on the event thread, and the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = new PrintPreviewFrame(file));
		try {
			assertEquals("My job - Print Preview", frame[0].getTitle());
			JComboBox<?> pageNo = find(frame[0].getContentPane(), JComboBox.class);
			assertEquals(2, pageNo.getItemCount());
			// The second child of the parent of the first preview component is taken as the
			// right-hand page view.
			PrintPreviewComponent right = (PrintPreviewComponent) find(frame[0].getContentPane(), PrintPreviewComponent.class).getParent().getComponent(1);
			assertEquals(1, right.getPageIndex());
			assertEquals(2, right.getNumberOfPages());
		} finally {
			// Disposing in finally means a failed assertion does not leave the window open.
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}

		// a click on the link of page 1 asks for the target page
		PrintPreviewComponent view = new PrintPreviewComponent(0);
		view.setPageable(new FilePlaybackPageable(file), ElementPageMapTest.createMap());
		view.setCollapseBorders(new Insets(50, 50, 50, 50));
		view.setSize(511, 758);
		ArrayList<Integer> asked = new ArrayList<Integer>();
		view.addPrintPreviewListener(asked::add);
		BufferedImage image = new BufferedImage(511, 758, BufferedImage.TYPE_INT_RGB);
		view.paint(image.getGraphics());
		// page point 125,110 is shown at 83,68 (scale 1, margins of 50 cut, 8 pixel gap)
		assertEquals(0xff0000, image.getRGB(83, 68) & 0xffffff);
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 83, 68, 1, false));
		// A click at 300,300 is off the link and must add nothing, so exactly one request for page
		// 1 remains.
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 300, 300, 1, false));
		assertEquals(1, asked.size());
		assertEquals(1, asked.get(0));
	}
	@Test
	public void reloadsAFileSetLaterWhenItChanges(@TempDir Path dir) throws Exception {
		File file = FilePrinterJobTest.printArchive(dir.toFile());
		PrintPreviewFrame[] frame = new PrintPreviewFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new PrintPreviewFrame();
			frame[0].setFile(file);
		});
		try {
			Pageable loaded = frame[0].pageable;
			// Moving the timestamp ten seconds ahead makes the file look changed without rewriting
			// it.
			file.setLastModified(file.lastModified() + 10000);
			SwingUtilities.invokeAndWait(() -> {
				// Calls every registered window listener with an activation event, as when the
				// window regains focus.
				for (WindowListener l : frame[0].getWindowListeners())
					l.windowActivated(new WindowEvent(frame[0], WindowEvent.WINDOW_ACTIVATED));
			});
			// A different pageable object shows the frame reloaded the file.
			assertNotSame(loaded, frame[0].pageable);
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
