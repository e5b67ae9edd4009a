/*
 * Renders an image through subclass hooks and saves it as a PNG. renderImage calls getDimension,
 * creates an ARGB image, calls configureGraphics and render on its graphics, disposes them, and
 * finally calls postProcess. run adds ".png" to getFileName and writes the image there.
 */
package org.jallerex.utils.bitmap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public abstract class ImageGenerator
{
	protected Graphics2D g;
	protected BufferedImage image;
	
	public void run()
	{
		// renderImage returns the field as it stands after postProcess, so a replacement made
		// there, for example through opaque, is what gets written.
		BufferedImage image = renderImage();
		
		String fileName = getFileName();
		try
		{
			ImageIO.write(image, "png", new File(fileName + ".png"));
		}
		catch (IOException e)
		{
			throw new RuntimeException("Could not write " + fileName + ".png", e);
		}
	}

	protected void postProcess() {
		
	}

	public BufferedImage renderImage()
	{
		// g points at a throwaway 1x1 image while getDimension runs, so a subclass can measure
		// with g before the real image size is known.
		BufferedImage dummy = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		g = dummy.createGraphics();
		Dimension dim = getDimension();
		g.dispose();
		
		image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
		g = null;
		
		try
		{
			g = image.createGraphics();
			
			configureGraphics ();
			
			render ();
		}
		finally
		{
			if (g != null)
				g.dispose();
		}

		// postProcess runs after the graphics are disposed, so it should work on the image itself
		// rather than through g.
		postProcess();
		
		return image;
	}

	protected void configureGraphics() {		
	}

	protected String[]  getKeys()
	{
		return new String[1];
	}

	protected abstract void render();

	protected abstract Dimension getDimension();

	public int w()
	{
		return getDimension().width;
	}

	public int h()
	{
		return getDimension().height;
	}

	protected abstract String getFileName();

	protected void renderBackground()
	{
		Color color = getBackground();
		// A subclass that returns null from getBackground skips the fill and keeps the transparent
		// ARGB pixels.
		if (color != null) {
			Color oldColor = g.getColor();
				g.setColor(color);
				Dimension dim = getDimension();
				g.fillRect(0, 0, dim.width, dim.height);
			g.setColor(oldColor);
		}
	}

	/**
	 * Get the background colour for the image.
	 */
	public Color getBackground() {
		return new Color(255,255,255);
	}
	
	public void opaque(Color backColor)
	{
		// Flattens onto backColor and converts back to ARGB, which drops all transparency while
		// keeping the field an ARGB image.
		image = BitmapUtils.argbCopy(BitmapUtils.rgbCopy(image, backColor));
	}
}
