package org.jallerex.utils.awt;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * Path helpers that work for any shape, not only for paths.
 */
public class PathCompat
{
	/**
	 * The winding rule of a path, or of the path iterator of any other shape
	 * (PathIterator.WIND_EVEN_ODD or WIND_NON_ZERO).
	 */
	public static int getWindingRule(Shape shape)
	{
		if (shape instanceof Path2D)
			return ((Path2D) shape).getWindingRule();
		return shape.getPathIterator(null).getWindingRule();
	}
}
