/*
 * Names the nine handle positions on a rectangle: the four corners, the four edge midpoints and
 * the center. Each position supplies a relative pad vector and an AWT cursor type. getAnchor
 * hit-tests a mouse point against the rectangle: points within gap of an edge pick that edge,
 * corners take priority over edges, and the interior maps to center. getTitle gives a localized
 * label for the constant's name through MyLocalizable.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Cursor;
import java.util.Locale;

import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.TitleProvider;

/** Anchor for resizable object, interaction between mouse and its position, used in scaling transformations */
public enum Anchor implements TitleProvider {
    topLeft {
	@Override
	public Vector getPad() {
	    return Vector.ZERO;
	}
	public int getCursor() {
	    return Cursor.NW_RESIZE_CURSOR;
	}
    },
    top {
	@Override
	public Vector getPad() {
	    return new Vector(1/2., 0);
	}
	public int getCursor() {
	    return Cursor.N_RESIZE_CURSOR;
	}
    },
    topRight {
	@Override
	public Vector getPad() {
	    return new Vector(1, 0);
	}
	public int getCursor() {
	    return Cursor.NE_RESIZE_CURSOR;
	}
    },
    left {
	@Override
	public Vector getPad() {
	    return new Vector(0, 1/2.);
	}
	public int getCursor() {
	    return Cursor.W_RESIZE_CURSOR;
	}
    },
    center {
	@Override
	public Vector getPad() {
	    return new Vector(1/2., 1/2.);
	}
	public int getCursor() {
	    return Cursor.MOVE_CURSOR;
	}
    },
    right {
	@Override
	public Vector getPad() {
	    return new Vector(1, 1/2.);
	}
	public int getCursor() {
	    return Cursor.E_RESIZE_CURSOR;
	}
    },
    bottomLeft {
	@Override
	public Vector getPad() {
	    return new Vector(0, 1);
	}
	public int getCursor() {
	    return Cursor.SW_RESIZE_CURSOR;
	}
    },
    bottom {
	@Override
	public Vector getPad() {
	    return new Vector(1/2., 1);
	}
	public int getCursor() {
	    return Cursor.S_RESIZE_CURSOR;
	}
    },
    bottomRight {
	@Override
	public Vector getPad() {
	    return new Vector(1, 1);
	}
	public int getCursor() {
	    return Cursor.SE_RESIZE_CURSOR;
	}
    };

    /** Get relative scaling vector (usually between 0 and 1). 0 means top left corner of rectangle, 1 means bottom right and 1/2 means center */
    public abstract Vector getPad();
    
    /**
     * Returns null when the rectangle is null or the point lies outside the rectangle grown by
     * gap. For a rectangle from (0,0) to (100,50) with gap 5, the point (98,2) is near both the
     * top and right edges and yields topRight, while (50,25) yields center. On a rectangle
     * narrower than 2*gap, left and right can both be true; left is checked first, so it wins.
     */
    public static Anchor getAnchor(Rectangle rectangle, Point point, int gap) {
	if (rectangle == null)
	    return null;
	if (!rectangle.inflate(gap, gap).contains(point))
	    return null;
	boolean left = Math.abs(point.getX() - rectangle.getLeft()) < gap;
	boolean top = Math.abs(point.getY() - rectangle.getTop()) < gap;
	boolean right = Math.abs(point.getX() - rectangle.getRight()) < gap;
	boolean bottom = Math.abs(point.getY() - rectangle.getBottom()) < gap;
	
	if (left) {
	    if (top)
		return topLeft;
	    if (bottom)
		return bottomLeft;
	    return Anchor.left;
	}
	if (right) {
	    if (top)
		return topRight;
	    if (bottom)
		return bottomRight;
	    return Anchor.right;
	}
	if (top)
	    return Anchor.top;
	if (bottom)
	    return Anchor.bottom;
	// center is returned only for points inside the rectangle that are not within gap of any edge.
	if (rectangle.contains(point))
	    return Anchor.center;
	return null;
    }
    /**
     * Returns a java.awt.Cursor type constant. center uses the move cursor instead of a resize
     * cursor.
     */
    public abstract int getCursor();

    public String getTitle(Locale locale) {
	return MyLocalizable.s(getClass(), locale, toString());
    }
}
