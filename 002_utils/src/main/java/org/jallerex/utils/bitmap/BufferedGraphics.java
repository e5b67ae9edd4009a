/*
 * Holds a BufferedImage together with a Graphics2D drawing on it. shadow builds a same-sized image
 * whose alpha at each pixel grows with how much non-transparent content lies within a disk around
 * it, giving a soft shadow mask.
 */
package org.jallerex.utils.bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.jallerex.utils.math.MathUtils;

public class BufferedGraphics
{
	private BufferedImage image;
	private Graphics2D graphics;
	
	/**
	 * @param width
	 * @param height
	 * @param background can be null for transparency.
	 */
	public BufferedGraphics(int width, int height, int imageType, Color background)
	{
		image = new BufferedImage(width, height, imageType);
		graphics = image.createGraphics();
		
		if (background != null)
		{
			Color oldColor = graphics.getColor();
				graphics.setColor(background);
				graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			graphics.setColor(oldColor);
		}
	}
	
	public BufferedGraphics(int width, int height, int imageType)
	{
		this(width, height, imageType, Color.WHITE);
	}

	/**
	 * Copies only the size and type, not the pixels, and fills no background, so the new image
	 * starts out empty.
	 */
	public BufferedGraphics(BufferedGraphics g)
	{
		this(g.getImage());		
	}

	public BufferedGraphics(BufferedImage image)
	{
		this(image.getWidth(), image.getHeight(), image.getType(), null);
	}


	/**
	 * Wraps the given image as it is and creates no Graphics2D, so getGraphics returns null for
	 * such instances.
	 */
	public BufferedGraphics(BufferedImage image, boolean dummy)
	{
		this.image = image;		
	}

	public Graphics2D getGraphics()
	{
		return graphics;
	}
	
	public BufferedImage getImage()
	{
		return image;
	}
	
	public BufferedGraphics shadow(double radius, double darkest)
	{
		Point circle[] = circle(radius);
		BufferedGraphics newG = new BufferedGraphics(this);
		
		boolean bitmap[][] = new boolean[image.getWidth()][image.getHeight()];
		// Only pixels whose ARGB value is exactly 0 count as empty; any other value counts as
		// content.
		int transparent = new Color(0,0,0,0).getRGB();
		
		for (int j = 0; j < image.getHeight(); j++)
		{
			for (int i = 0; i < image.getWidth(); i++)
			{
				bitmap[i][j] = (image.getRGB(i, j) != transparent);
			}
		}
		
		for (int j = 0; j < image.getHeight(); j++)
		{
			for (int i = 0; i < image.getWidth(); i++)
			{
				int hits = 0;
				for (Point p: circle)
				{

					int xx = i + p.x;
					int yy = j + p.y;
					
					if ((xx >= 0)&&(xx < image.getWidth())&&(yy >= 0)&&(yy < image.getHeight())&&(bitmap[xx][yy]))
					{
						hits++;
					}
				}
				
				// With radius 1.5 the disk has 9 offsets, so 3 hits and darkest 0.6 give
				// 3/9*0.6*255 = 51 as alpha; the min caps darkest values above 1 at 255.
				int c = Math.min(255, MathUtils.round((double)hits/circle.length*darkest*255.0));	
				
				newG.getImage().setRGB(i,j,new Color(0,0,0,c).getRGB());
			}
		}
		return newG;
	}

	/**
	 * Collects integer offsets whose distance from the centre is strictly below radius, so radius
	 * 1 yields only (0,0).
	 */
	private Point[] circle(double radius)
	{
		ArrayList<Point> circle = new ArrayList<Point>();
		int ir = MathUtils.ceil(radius);
		for (int j = -ir; j <= ir; j++)
		{
			for (int i = -ir; i <= ir; i++)
			{
				double r = Math.sqrt(i * i + j * j); 
				if ( r < radius)
				{
					circle.add(new Point(i,j));
				}
			}
		}
		
		return circle.toArray(new Point[circle.size()]);
	}
	
	/**
	 * Sets the image as empty.
	 *
	 */
	public void clear()
	{
		for (int j = 0; j < image.getHeight(); j++)
		{
			for (int i = 0; i < image.getWidth(); i++)
			{
				// Writing 0 sets each pixel to fully transparent black.
				image.setRGB(i,j,0);
			}
		}
	}
}
