/*
 * Checks the 2D shapes: rectangles, circles, ellipses, rounded rectangles, arcs, Bezier curves,
 * quads, polylines and compound shapes built from AWT shapes. For each it covers moving, scaling,
 * rotating, bounds, containment, outline distance and conversion to and from AWT. Expected values
 * are worked out by hand, so each assertion carries its own arithmetic; curve outlines are
 * approximations and use looser tolerances.
 */
package org.jallerex.utils.geom.geom2d;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

public class ShapesTest {

	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-9, p.toString());
		assertEquals(y, p.getY(), 1e-9, p.toString());
	}

	@Test
	public void rectangleMovesScalesRotatesAndMeasures() {
		Rectangle r = new Rectangle(10, 20, 100, 50);
		// Moving by (5, 10) shifts only the origin, from (10, 20) to (15, 30).
		assertEquals(new Rectangle(15, 30, 100, 50).toAwt(), r.move(new Point(5, 10)).getBoundingRect(false).toAwt());
		// Scaling by 2 scales the origin as well as the size: (10, 20, 100, 50) becomes (20, 40,
		// 200, 100).
		assertEquals(new Rectangle(20, 40, 200, 100).toAwt(), r.scale(2).toAwt());
		// The fraction (0.5, 0.5) of a 100 by 50 box at (10, 20) is its centre, (60, 45).
		assertPoint(60, 45, r.getPoint(new Size(0.5, 0.5)));
		// a quarter turn about the centre swaps width and height; 45 degrees is no rectangle
		Rectangle turned = r.rotateRectangle(r.getCenter(), Math.PI / 2);
		assertEquals(50, turned.getWidth(), 1e-9);
		assertEquals(100, turned.getHeight(), 1e-9);
		assertThrows(IllegalArgumentException.class, () -> r.rotateRectangle(r.getCenter(), Math.PI / 4));
		// (5, 20) is 5 left of the left edge; (7, 16) is 3 and 4 away from the corner (10, 20),
		// which gives 5.
		assertEquals(5, r.getDistance(new Point(5, 20)), 1e-9);
		assertEquals(5, r.getDistance(new Point(7, 16)), 1e-9);
		// Without the flag, an inner point measures to the nearest edge, here the top at y = 20.
		// With true, the filled area counts, so the distance is 0.
		assertEquals(5, r.distance(new Point(60, 25)), 1e-9);
		assertEquals(0, r.distance(new Point(60, 25), true), 1e-9);
		// the rotated outline is a connector whose bounds are the turned rectangle
		Rectangle bounds = r.rotate(r.getCenter(), Math.PI / 2).getBoundingRect(false);
		assertEquals(turned.getLeft(), bounds.getLeft(), 1e-9);
		assertEquals(turned.getBottom(), bounds.getBottom(), 1e-9);
		assertNull(r.intersection(new Rectangle(200, 0, 1, 1)));
	}

	@Test
	public void curvedShapesFollowTheirOutline() {
		Circle c = new Circle(new Point(5, 5), 2);
		// (6, 6) lies sqrt(2) from the centre, inside radius 2; (7, 7) lies 2 * sqrt(2), outside.
		assertTrue(c.contains(new Point(6, 6)));
		assertFalse(c.contains(new Point(7, 7)));
		// the outline is four Bezier quadrants, so a point on the circle lies (almost) on it
		assertEquals(0, c.distance(new Point(5 + Math.sqrt(2), 5 + Math.sqrt(2))), 0.05);
		// (8, 5) is 3 from the centre, so it is 1 from the outline of radius 2.
		assertEquals(1, c.distance(new Point(8, 5)), 0.05);
		Rectangle bounds = c.toCannonicalView().getBoundingRect(false);
		// Centre 5 minus radius 2 gives left 3; plus 2 gives bottom 7, since bottom is the larger
		// y here.
		assertEquals(3, bounds.getLeft(), 1e-6);
		assertEquals(7, bounds.getBottom(), 1e-6);
		// Unit circles centred at 0 and at (1, 0) meet at x = 0.5.
		Point[] cross = Circle.circleIntersection(new Circle(Point.ZERO, 1), new Circle(new Point(1, 0), 1));
		assertEquals(2, cross.length);
		assertEquals(0.5, cross[0].getX(), 1e-9);
		// a point reflection keeps the radius positive
		assertEquals(new Circle(new Point(-5, -5), 2).toAwt().getBounds2D(), c.scale(-1).toAwt().getBounds2D());

		Ellipse e = new Ellipse(new Rectangle(0, 0, 10, 6));
		Rectangle eb = e.toCannonicalView().getBoundingRect(false);
		assertEquals(10, eb.getWidth(), 1e-6);
		assertEquals(6, eb.getHeight(), 1e-6);
		// The -1 scale maps the box (0, 0, 10, 6) to (-10, -6, 10, 6), with width and height kept
		// positive.
		assertEquals(new Ellipse(new Rectangle(-10, -6, 10, 6)).toAwt().getBounds2D(), e.scale(-1).toAwt().getBounds2D());
		RoundedRectangle rr = new RoundedRectangle(new Rectangle(0, 0, 10, 10), 2);
		// (5, 0) lies on the top edge; (0.1, 0.1) falls in the corner cut away by radius 2.
		assertEquals(0, rr.distance(new Point(5, 0)), 1e-3);
		assertTrue(rr.toAwt().contains(5, 5));
		assertFalse(rr.toAwt().contains(0.1, 0.1));

		// an arc through three points of the unit circle
		Arc arc = new Arc(new Point(1, 0), new Point(0, -1), new Point(-1, 0));
		assertPoint(0, 0, arc.getCenter());
		// The arc's end points are opposite each other on the unit circle, so its extent is pi in
		// size, whatever its sign.
		assertEquals(Math.PI, Math.abs(arc.getExtent()), 1e-9);
		assertTrue(arc.containsAngle(Math.PI / 2));
		// an angle given past a full turn is normalised
		assertTrue(new Arc(Point.ZERO, 1, 4 * Math.PI + Math.PI / 4, Math.PI / 2).containsAngle(Math.PI / 2));
		// The arc passes through (0, -1), so its top, the smaller y, is -1.
		assertEquals(-1, arc.getBoundingRect(false).getTop(), 1e-6);
	}

	@Test
	public void beziersQuadsAndPolylines() {
		Bezier b = new Bezier(new Point(0, 0), new Point(0, 10), new Point(10, 10), new Point(10, 0));
		// the y extreme at t = 0.5 is 7.5, below the control points
		assertEquals(7.5, b.getBoundingRect(false).getHeight(), 1e-9);
		assertEquals(10, b.getBoundingRect(true).getHeight(), 1e-9);
		Distance d = b.conDistance(new Point(5, 10));
		// The nearest curve point to (5, 10) is about (5, 7.5), at t near 0.5, which is 2.5 away.
		assertEquals(2.5, d.getDistance(), 0.1);
		assertEquals(0.5, d.getPosition(), 0.05);
		Quad q = new Quad(new Point(0, 0), new Point(5, 10), new Point(10, 0));
		// The quad's apex is y(0.5) = 0.5 * 10 = 5, which is 5 below the control point (5, 10).
		assertEquals(5, q.getBoundingRect(false).getHeight(), 1e-9);
		assertEquals(5, q.distance(new Point(5, 10)), 1e-9);
		// The line y = 1 crosses both legs of the quad.
		assertEquals(2, q.quadLineIntersectionT(new Line(0, 1, 10, 1)).length);

		PolyLine tri = new PolyLine(true, 0, 0, 10, 0, 0, 10);
		// (2, 2) has x + y < 10, so it is inside the triangle; (8, 8) lies past the hypotenuse.
		assertTrue(tri.contains(new Point(2, 2)));
		assertFalse(tri.contains(new Point(8, 8)));
		// Filled, the inside point has distance 0; along the outline it is 2 from both legs.
		assertEquals(0, tri.distance(new Point(2, 2), true).getDistance());
		assertEquals(2, tri.distance(new Point(2, 2)), 1e-9);
		// A quarter turn about the origin maps vertex (10, 0) to (0, 10) and (0, 10) to (-10, 0).
		PolyLine turned = tri.rotate(Point.ZERO, Math.PI / 2);
		assertPoint(0, 10, turned.getPoint(1));
		assertPoint(-10, 0, turned.getPoint(2));
		assertEquals(tri.toAwt().getBounds2D(), tri.transform(new AffineTransform()).toAwt().getBounds2D());
		// three points on one line widen into a plain band
		Rectangle2D band = new PolyLine(0, 0, 10, 0, 20, 0).toAwtOutline(2, 2).getBounds2D();
		// The band is expected to keep the 20-long extent of the line and be 2 high.
		assertEquals(20, band.getWidth(), 1e-9);
		assertEquals(2, band.getHeight(), 1e-9);
	}

	@Test
	public void awtShapesConvertBothWays() {
		// The AWT ellipse becomes one part whose bounds match the 20 by 10 frame.
		CompoundShape shape = CompoundShape.fromAwtShape(new Ellipse2D.Double(0, 0, 20, 10));
		assertEquals(1, shape.size());
		Rectangle bounds = shape.getBoundingRect(false);
		assertEquals(20, bounds.getWidth(), 1e-6);
		assertEquals(10, bounds.getHeight(), 1e-6);
		assertTrue(shape.toAwt().contains(10, 5));
		assertEquals(0, shape.distance(new Point(0, 5)), 1e-3);
		// The quad conversion of a rectangle yields a single entry.
		assertEquals(1, CompoundShape.fromAwtShapeQuad(new Rectangle(0, 0, 4, 4).toAwt()).length);
		CompoundShape moved = shape.move(new Point(5, 5));
		assertEquals(5, moved.getBoundingRect(false).getLeft(), 1e-6);
		// each of the four edges gets a quarter of t
		assertPoint(0, 5, new CompoundShape(new Rectangle(0, 0, 10, 10)).toCannonicalView().getPoint(0.125));
	}
}
