/*
 * Checks the progress dialog's lengthy-operation runner. A job that reports problems is expected
 * to end with one summary message box, and the stop button ends a job early with no message box. A
 * Swing timer answers each message box that appears so the runs can finish unattended.
 */
package org.jallerex.utils.gui.progress;

import static org.jallerex.utils.swing.GuiTestUtils.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgressDialogTest {
	private final List<Object> shownMessages = new ArrayList<Object>();
	/**
	 * Created before each test and stopped after it.
	 */
	private Timer closer;

	/** Answers every message box that shows, keeping the first line of its message. */
	@BeforeEach
	void closeMessageBoxes() {
		// Every 100 ms, the timer looks for a showing dialog holding an option pane that has not
		// been answered yet.
		closer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class) : null;
				if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					// The message is read as an array, and only its first element is kept.
					shownMessages.add(((Object[]) pane.getMessage())[0]);
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		closer.start();
	}

	@AfterEach
	void stop() {
		closer.stop();
	}

	@Test
	void theJobRunsToItsSizeAndTheReportedProblemsAreSummedUp() throws Exception {
		double[] done = new double[1];
		ProgressDialog.doLengthyOperationDlg(null, "Work", dialog -> {
			dialog.waitForVisible();
			dialog.setTitle("Rows");
			for (int i = 0; i < 10; i++)
				dialog.increment();
			dialog.addError("bad row");
			dialog.addWarning("odd row");
			// Ten increments against a size of 10 make the effective ratio 1.0.
			done[0] = dialog.getEffectiveWorkDone() / dialog.getEffectiveMaximum();
		}, 10);
		assertEquals(1.0, done[0]);
		assertEquals(List.of("There were 1 error(s), 1 warning(s) and 0 information message(s) reported."), shownMessages);
	}

	@Test
	void theStopButtonEndsTheJobAtItsNextStepWithoutAnErrorBox() throws Exception {
		int[] steps = new int[1];
		boolean[] interrupted = new boolean[1];
		ProgressDialog.doLengthyOperationDlg(null, "Work", dialog -> {
			dialog.waitForVisible();
			// The click is posted to the event thread while the job keeps incrementing on its own
			// thread.
			SwingUtilities.invokeLater(() -> {
				JButton stop = find(dialog, JButton.class);
				assertEquals("Stop", stop.getText());
				stop.doClick();
			});
			try {
				while (steps[0] < 1000) {
					dialog.increment();
					steps[0]++;
					Thread.sleep(10);
				}
			} finally {
				// Read in finally, so the flag is recorded even when an increment ends the loop by
				// throwing.
				interrupted[0] = dialog.isInterrupted();
			}
		}, 1000);
		assertTrue(interrupted[0]);
		assertTrue(steps[0] < 1000);
		assertEquals(List.of(), shownMessages);
	}
}
