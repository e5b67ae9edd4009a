/*
 * Wraps a Shape so that it compares and hashes by its geometry. The constructor stores a
 * GeneralPath, unwrapping a nested wrapper, and all Shape methods delegate to it. equals and
 * hashCode walk the path segment by segment over the winding rule, segment types and coordinates,
 * and equals(Object, float) allows a per-coordinate tolerance. A null inner shape is allowed: it
 * equals only another null-wrapped shape and hashes to 0.
 */
package org.jallerex.utils.swing;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jallerex.utils.awt.PathCompat;
import org.jallerex.utils.lang.ArrayUtils;

/**
 * Shape with hashCode & equals
 */
public class ShapeWrapper implements Shape
{
	/**
	 * A non-GeneralPath shape is copied into a new GeneralPath, so its path is fixed at
	 * construction. A GeneralPath or an unwrapped inner shape is kept by reference.
	 */
	public ShapeWrapper(Shape inner)
	{
		if (inner instanceof ShapeWrapper)
			inner = ((ShapeWrapper) inner).inner;
		else if (inner != null && !(inner instanceof GeneralPath))
			inner = new GeneralPath(inner);
		this.inner = inner;
	}
	public boolean contains(Point2D p)
	{
		return inner.contains(p);
	}
	public boolean contains(Rectangle2D r)
	{
		return inner.contains(r);
	}
	public boolean contains(double x, double y)
	{
		return inner.contains(x, y);
	}
	public boolean contains(double x, double y, double w, double h)
	{
		return inner.contains(x, y, w, h);
	}
	@Override public Rectangle getBounds()
	{
		return inner.getBounds();
	}
	public Rectangle2D getBounds2D()
	{
		return inner.getBounds2D();
	}
	public PathIterator getPathIterator(AffineTransform at)
	{
		return inner.getPathIterator(at);
	}
	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return inner.getPathIterator(at, flatness);
	}
	public boolean intersects(Rectangle2D r)
	{
		return inner.intersects(r);
	}
	public boolean intersects(double x, double y, double w, double h)
	{
		return inner.intersects(x, y, w, h);
	}
	@Override public boolean equals(Object obj)
	{
		if (!(obj instanceof ShapeWrapper))
			return false;
		return equals(inner, ((ShapeWrapper) obj).inner, 0);
	}
	public boolean equals(Object obj, float tolerance)
	{
		if (!(obj instanceof ShapeWrapper))
			return false;
		return equals(inner, ((ShapeWrapper) obj).inner, tolerance);
	}
	/**
	 * Both null is equal and one null is not. The winding rules are compared only when shape1 is a
	 * GeneralPath, which holds for every non-null inner shape.
	 */
	private static boolean equals(Shape shape1, Shape shape2, float tolerance)
	{
		if (shape1 == null && shape2 == null)
			return true;
		if (shape1 == null || shape2 == null)
			return false;
		
		if (shape1 instanceof GeneralPath
			&& PathCompat.getWindingRule(shape1) != PathCompat.getWindingRule
				(shape2))
			return false;
		
		PathIterator it1 = shape1.getPathIterator(null);
		PathIterator it2 = shape2.getPathIterator(null);
		float[] coords1 = new float[6];
		float[] coords2 = new float[6];
		// The loop runs while either path has segments left. If one ends first, the paths differ
		// in length and are unequal.
		while (!it1.isDone() || !it2.isDone())
		{
			if (it1.isDone() || it2.isDone())
				return false;
			int t1 = it1.currentSegment(coords1);
			int t2 = it2.currentSegment(coords2);
			if (t1 != t2)
				return false;
			// Move and line segments compare 2 floats, quads 4 and cubics 6. A close segment has
			// no coordinates, so only its type is compared.
			switch (t1)
			{
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				if (!equals(coords1, coords2, 0, 2, tolerance))
					return false;
				break;
			case PathIterator.SEG_QUADTO:
				if (!equals(coords1, coords2, 0, 4, tolerance))
					return false;
				break;
			case PathIterator.SEG_CUBICTO:
				if (!equals(coords1, coords2, 0, 6, tolerance))
					return false;
				break;
			}
			it1.next();
			it2.next();
		}
		return true;
	}
	/**
	 * This compares indices start through start+length-1. For example, start 0 and length 4 checks
	 * coords[0] to coords[3].
	 */
	public static boolean equals(float[] first, float[] second, int start,
		int length, float tolerance)
	{
		for (int i = start; i < start + length; i++)
			if (!equals(first[i], second[i], tolerance))
				return false;
		return true;
	}
	/**
	 * A tolerance of 0 requires exact equality. Otherwise, for example, 1.0 and 1.05 with a
	 * tolerance of 0.1 count as equal because the difference of 0.05 is no more than 0.1.
	 */
	private static boolean equals(float a, float b, float tolerance)
	{
		if (tolerance == 0)
		{
			if (a == b)
				return true;
			return false;
		}
		if (Math.abs(a - b) <= tolerance)
			return true;
		return false;
	}
	/**
	 * The hash starts from the winding rule and folds in each segment type and then its used
	 * coordinates, multiplying by 31 at each step. The coordinates are hashed exactly, so it
	 * matches equals(Object) but not the tolerance form: shapes equal within a tolerance can hash
	 * differently.
	 */
	@Override public int hashCode()
	{
		if (inner == null)
			return 0;
		int c = inner instanceof GeneralPath?
			((GeneralPath) inner).getWindingRule() : 0;
		PathIterator it = inner.getPathIterator(null);
		float[] coords = new float[6];
		while (!it.isDone())
		{
			int type = it.currentSegment(coords);
			c = 31 * c + type;
			switch (type)
			{
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				c = 31 * c + ArrayUtils.hashCode(coords, 0, 2);
				break;
			case PathIterator.SEG_QUADTO:
				c = 31 * c + ArrayUtils.hashCode(coords, 0, 4);
				break;
			case PathIterator.SEG_CUBICTO:
				c = 31 * c + ArrayUtils.hashCode(coords, 0, 6);
				break;
			}
			it.next();
		}
		return c;
	}
	public Shape getShape()
	{
		return inner;
	}
	@Override public String toString()
	{
		StringBuilder b = new StringBuilder();
		if (inner == null)
			return "<null>";
		int c = inner instanceof GeneralPath?
			((GeneralPath) inner).getWindingRule() : 0;		
		PathIterator it = inner.getPathIterator(null);
		float[] coords = new float[6];
		while (!it.isDone())
		{
			if (b.length() > 0)
				b.append(", ");
			int type = it.currentSegment(coords);
			switch (type)
			{
			case PathIterator.SEG_MOVETO:
				b.append("m " + coords[0] + " " + coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				b.append("l " + coords[0] + " " + coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				b.append("q " + coords[0] + " " + coords[1] + " " +
					coords[2] + " " + coords[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				b.append("c " + coords[0] + " " + coords[1] + " " +
					coords[2] + " " + coords[3] + " " + coords[4] +
					" " + coords[5]);
				break;
			}
			it.next();
		}
		return (c == 0)? "*/" + b.toString() : "1/" + b.toString();
	}
	private Shape inner;
}
