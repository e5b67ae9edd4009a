package org.jallerex.utils.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

public class ModalBlock {
	/**
	 * This dialog works until {@link #stop()} method is called.
	 * Dialog closes on Escape key. In this case dialog can be closed.
	 */
	private class ModalDialog extends JDialog {
		public ModalDialog(Frame frame) {
			super(frame);
			setModal(true);
			// Zero size and a far-off location keep the dialog out of sight; it exists only for
			// its modality, which blocks input to the frame.
			setSize(new Dimension(0, 0));
			setLocation(0x7fff, 0x7fff);
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						// Set before dispose so that stop() skips a second dispose.
						terminated = true;
						dispose();
					}
				}
			});
		}
	}
	
	/**
	 * A dialog that works until {@link #stop()} is called.
	 */
	private volatile ModalDialog dialog;
	/**
	 * Parent frame that dialog blocks.
	 */
	private Frame frame;
	private volatile boolean stopped = false;
	/** Indicates that the dialog has been closed by the Escape key. */
	private volatile boolean terminated;
	/** Set when start() returns, however the dialog was closed. */
	private volatile boolean returned;
	
	public ModalBlock(Frame frame) {
		this.frame = frame;
	}
	
	/**
	 * Creates and shows the dialog in modal state.
	 * This function does not exit until {@link #stop()} method
	 * is called from another thread.
	 * 
	 * @return {@code true} if {@link #stop()} has been called, otherwise
	 * return {@code false}. 
	 */
	public boolean start() {
		if (dialog != null) {
			throw new RuntimeException("ModalDialog.start can be called only once");
		}
		dialog = new ModalDialog(frame);
		// Blocks here until the dialog is disposed, either by stop() or by the Escape key.
		dialog.setVisible(true);
		returned = true;
		return stopped;
	}
	
	/**
	 * Determines whether the dialog is visible.  The dialog is
	 * visible if {@link #start()} have called {@code setVisible} function,
	 * otherwise this function will return {@code false}. 
	 * The dialog is hidden when {@link #stop()} method is called.
	 * 
	 * @return {@code true} if dialog is visible, otherwise return {@code false}.
	 */
	public boolean isVisible() {
		if ((dialog != null) && dialog.isVisible()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Closes the dialog. {@link #start()} returns control after close this dialog.
	 * If dialog is not shown yet, waits until it is shown. If it was closed
	 * when Escape key pressed, the dialog is not disposed again.
	 */
	public void stop() {
		// Polls every millisecond until start() has shown the dialog or returned; interrupts are
		// ignored, so this returns only after start() runs.
		while (dialog == null || !(dialog.isVisible() || terminated || returned)) {
			// Dialog might not being created before start function called
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {}
		}
		stopped = true;
		if (!terminated) {
			dialog.dispose();
		}
	}
}
