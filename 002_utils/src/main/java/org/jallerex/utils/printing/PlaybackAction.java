/*
 * One recorded drawing step that can be replayed on a PlaybackContext, written to a stream, and
 * asked for or remapped in its colors.
 */
package org.jallerex.utils.printing;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface PlaybackAction {

	void apply(PlaybackContext context);

	void write(OutputStream stream) throws IOException;

	Color[] getColors();
	
	void recolor(Map<Color,Color> colorMap);

}
