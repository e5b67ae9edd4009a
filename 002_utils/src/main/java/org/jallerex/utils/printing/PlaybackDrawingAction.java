package org.jallerex.utils.printing;

import java.awt.Shape;

/**
 * A playback action that paints: it can tell which area it covers, in the current user space.
 */
public interface PlaybackDrawingAction extends PlaybackAction {

	Shape getBoundingShape(PlaybackContext context);
}
