package org.jallerex.utils.bitmap;

import java.awt.RenderingHints;

/**
 * Image generator that draws with antialiasing for shapes and text.
 */
public abstract class AntialiasImageGenerator extends ImageGenerator
{
	@Override
	protected void configureGraphics()
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}
}
