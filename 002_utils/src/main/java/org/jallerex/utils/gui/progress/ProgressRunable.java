package org.jallerex.utils.gui.progress;

/**
 * A job run on a worker thread while the dialog shows its progress.
 */
public interface ProgressRunable<T extends Exception> {
	void run(ProgressDialog dialog) throws T;
}
