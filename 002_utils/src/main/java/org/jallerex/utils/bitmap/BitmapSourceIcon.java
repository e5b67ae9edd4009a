/*
 * Builds a 16x16 icon from a PNG that sits under the concrete class's class path. It makes every
 * pixel that has the top-left pixel's colour transparent, resamples the image and draws it. The
 * output path uses getDestClazz rather than the concrete class.
 */
package org.jallerex.utils.bitmap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jallerex.utils.lang.ClassUtils;

public abstract class BitmapSourceIcon extends ImageGenerator
{
	@Override
	protected void render()
	{
		BufferedImage bmp = null;
		try
		{
			// The ARGB copy gives the image an alpha channel, so the corner colour can then be
			// replaced by full transparency.
			bmp = BitmapUtils.argbCopy(ImageIO.read(new File(getSourceName())));
		}
		catch (IOException e)
		{
			throw new RuntimeException("Could not read " + getSourceName(), e);
		}
		// substitute corner pixel value for transparency
		BitmapUtils.substituteColor(bmp, new Color(bmp.getRGB(0,0), true), new Color(0,0,0,0));

		// The target size is fixed at 16x16, so when getAlpha is above 1 only the top-left part of
		// the larger image from getDimension is drawn.
		bmp = BitmapUtils.resample(bmp, new Dimension(16, 16));
		g.drawImage(bmp, 0, 0, null);
	}

	protected String getSourceName()
	{
		// With the defaults, the source is "src/", then the local class path of the concrete
		// class, then "/short.png".
		return getSourcePrefix () + "/" + ClassUtils.getLocalClassPath(getClass()) + "/" + getSourceShortName() + ".png";
	}

	protected String getFileName() {
		return getSourcePrefix () + "/" + ClassUtils.getLocalClassPath(getDestClazz()) + "/" + getSourceShortName();
	}

	/**
	 * Subclasses override this to pick the class path under which getFileName places the output.
	 */
	protected Class getDestClazz() {
		return null;
	}

	protected String getSourceShortName()
	{
		return "short";
	}

	protected String getSourcePrefix()
	{
		return "src";
	}

	protected Dimension getDimension()
	{
		return new Dimension(16 * getAlpha(), 16 * getAlpha());
	}
	
	public int getAlpha()
	{
		return 1;
	}
}
