package org.jallerex.utils.gui.progress;

/**
 * Unchecked, so that a Stop press or a cancelled question can end a job from any depth.
 */
public class InterruptException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
