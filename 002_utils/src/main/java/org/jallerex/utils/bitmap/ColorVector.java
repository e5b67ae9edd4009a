/*
 * Holds an RGB colour as doubles so that sums, differences and scalings can leave the 0-255 range
 * in between steps. Each operation returns a new vector, and getAsColor rounds and bounds the
 * channels only when a Color is made.
 */
package org.jallerex.utils.bitmap;

import java.awt.Color;

import org.jallerex.utils.math.MathUtils;

public class ColorVector
{

	double r, g, b;
	
	public ColorVector(double red, double green, double blue)
	{		
		r = red;
		g = green;
		b = blue;
	}
	
	public ColorVector(Color color)
	{
		r = color.getRed();
		g = color.getGreen();
		b = color.getBlue();
	}

	public ColorVector sum(ColorVector cv)
	{
		return new ColorVector(r+cv.r, g+cv.g, b+cv.b);
	}
	
	public ColorVector diff(ColorVector cv)
	{
		return new ColorVector(r-cv.r, g-cv.g, b-cv.b);
	}

	public ColorVector scale(double scale)
	{
		return new ColorVector(r*scale, g*scale, b*scale);
	}
	
	public Color getAsColor()
	{
		// Each channel is rounded and then bounded by MathUtils.trim before the Color is built, so
		// results of arithmetic outside 0-255 are bounded here.
		return new Color(MathUtils.trim(MathUtils.round(r), 0, 256), MathUtils.trim(MathUtils.round(g), 0, 256), MathUtils.trim(MathUtils.round(b), 0, 256));
	}

	public ColorVector combine(Color peer, double weight)
	{
		return combine(new ColorVector(peer), weight);
	}

	public ColorVector combine(ColorVector peer, double weight)
	{
		// weight is this vector's share: (200,0,0) combined with (0,0,100) at weight 0.25 gives
		// (50,0,75).
		return this.scale(weight).sum(peer.scale(1-weight));
	}

	public double magnitude()
	{
		return Math.sqrt(r*r+b*b+g*g);
	}
	
	/**
	 * Compares the channels with exact double equality, so values that differ only by rounding
	 * error are not equal.
	 */
	public boolean equals(Object obj)
	{
		if ((obj instanceof ColorVector)==false) return false;
		ColorVector peer = (ColorVector) obj;
		if (r != peer.r) return false;
		if (g != peer.g) return false;
		if (b != peer.b) return false;
		return true;
	}

}
