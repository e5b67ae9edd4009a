/*
 * Exercises connectors: point and tangent lookup by a parameter t in [0, 1], subsegments,
 * nearest-point search, intersections with lines and rectangles, clipping, and resize anchors.
 * Most cases use a straight polyline of four 10-long segments, so each expected point can be
 * worked out by hand from t.
 */
package org.jallerex.utils.geom.geom2d;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ConnectorsTest {

	/**
	 * Coordinates are compared with a 1e-6 tolerance, and the point's text is used as the failure
	 * message.
	 */
	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-6, p.toString());
		assertEquals(y, p.getY(), 1e-6, p.toString());
	}

	/** four segments of length 10 along the x axis, each with a quarter of t */
	private static CanonicalConnector straight() {
		return new PolyLine(0, 0, 10, 0, 20, 0, 30, 0, 40, 0).toCannonicalView();
	}

	@Test
	public void pointTangentAndSubsegment() {
		CanonicalConnector c = straight();
		// With a quarter of t per segment, t = 0.375 falls halfway into the second segment (10 to
		// 20), giving x = 15.
		assertPoint(15, 0, c.getPoint(0.375));
		assertEquals(0, c.getTangentAngle(0.6), 1e-9);
		// a piece spanning several segments keeps every point where it was
		CanonicalConnector sub = c.getSubsegment(0.1, 0.9);
		assertPoint(4, 0, sub.getPoint(0));
		assertPoint(20, 0, sub.getPoint(0.5));
		assertPoint(30, 0, sub.getPoint(0.8125));
		assertPoint(36, 0, sub.getPoint(1));

		CompoundConnector compound = new CompoundConnector(new Line(0, 0, 10, 0), new Line(10, 0, 10, 10));
		// Each line takes half of t, so 0.75 is the middle of the vertical line, (10, 5), where
		// the tangent points straight up at pi / 2.
		assertPoint(10, 5, compound.getPoint(0.75));
		assertEquals(Math.PI / 2, compound.getTangentAngle(0.75), 1e-9);
		assertPoint(10, 5, compound.getSubsegment(0.25, 0.75).getPoint(1));
		assertPoint(10, 5, compound.toCannonicalView().getPoint(0.75));
		// the varargs constructor gives each segment an equal share of t
		assertPoint(15, 0, new CanonicalConnector(new Line(0, 0, 10, 0), new Line(10, 0, 20, 0)).getPoint(0.75));
	}

	@Test
	public void nearestPointAndPointsOfDistance() {
		CanonicalConnector c = straight();
		// The nearest point to (25, 3) is (25, 0), which lies 3 away at t = 25 / 40 = 0.625.
		Distance d = c.conDistance(new Point(25, 3));
		assertEquals(3, d.getDistance(), 1e-9);
		assertEquals(0.625, d.getPosition(), 1e-9);
		// Only one t is expected back, and its point must lie 5 from the point at t = 0.5, which
		// is (20, 0).
		double[] t = c.pointsOfDistance(0.5, 5);
		assertEquals(1, t.length);
		assertEquals(5, c.getPoint(t[0]).distance(new Point(20, 0)), 1e-6);
		ConnectorShape closed = new ConnectorShape(new CompoundConnector(new Line(0, 0, 10, 0), new Line(10, 0, 10, 10)), true);
		// the closing edge from (10, 10) back to (0, 0) counts
		assertEquals(Math.sqrt(2), closed.distance(new Point(4, 6)), 1e-9);
	}

	@Test
	public void intersectionsAndClipping() {
		Line line = new Line(-10, 5, 30, 5);
		Rectangle box = new Rectangle(0, 0, 10, 10);
		// The horizontal line at y = 5 crosses the box's left and right sides, which gives two
		// parameters.
		double[] t = CanonicalConnector.intersectionT(line, box);
		assertEquals(2, t.length);
		// clipping keeps what lies outside the box at either end
		assertPoint(10, 5, CanonicalConnector.clipStart(line, box).getPoint(0));
		assertPoint(0, 5, CanonicalConnector.clipEnd(line, box).getPoint(1));
		Bezier arch = new Bezier(new Point(0, 0), new Point(0, 10), new Point(10, 10), new Point(10, 0));
		// Each pair holds the arch's t first; the curve crossing is only approximate, hence the
		// 0.05 tolerance on y.
		double[][] pairs = CanonicalConnector.intersectionT(arch, new Line(-1, 5, 11, 5));
		assertEquals(2, pairs.length);
		for (double[] pair : pairs)
			assertEquals(5, arch.getPoint(pair[0]).getY(), 0.05);
		// A rectangle the line never touches yields an empty array, and clipping then hands back
		// the very same line object.
		assertEquals(0, CanonicalConnector.intersectionT(line, new Rectangle(0, 20, 5, 5)).length);
		assertSame(line, CanonicalConnector.clipStart(line, new Rectangle(0, 20, 5, 5)));
	}

	@Test
	public void anchorsPickResizeHandles() {
		Rectangle r = new Rectangle(0, 0, 100, 50);
		// With a tolerance of 4, (1, 2) is near the top-left corner and (102, 25) is near the
		// middle of the right edge. The middle of the box maps to center, and (150, 25) matches no
		// anchor.
		assertEquals(Anchor.topLeft, Anchor.getAnchor(r, new Point(1, 2), 4));
		assertEquals(Anchor.right, Anchor.getAnchor(r, new Point(102, 25), 4));
		assertEquals(Anchor.center, Anchor.getAnchor(r, new Point(50, 25), 4));
		assertNull(Anchor.getAnchor(r, new Point(150, 25), 4));
		// The bottom anchor's pad, read as a fractional size of the 100 by 50 box, lands at the
		// bottom middle, (50, 50).
		Vector pad = Anchor.bottom.getPad();
		assertPoint(50, 50, r.getPoint(new Size(pad.getDx(), pad.getDy())));
	}
}
