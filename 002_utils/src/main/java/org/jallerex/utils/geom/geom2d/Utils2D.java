package org.jallerex.utils.geom.geom2d;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers over sets of points.
 */
public class Utils2D {

	/**
	 * Convex hull by the monotone chain: the corners in counter-clockwise order (for y up), with
	 * points on an edge and repeated points left out. One or two distinct points come back as they
	 * are.
	 */
	public static Point[] convexHull(Point[] points) {
		Point[] p = points.clone();
		Arrays.sort(p, Comparator.comparingDouble(Point::getX).thenComparingDouble(Point::getY));
		int n = p.length;
		if (n < 3) {
			return p;
		}
		Point[] hull = new Point[2 * n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			while (k >= 2 && cross(hull[k - 2], hull[k - 1], p[i]) <= 0) {
				k--;
			}
			hull[k++] = p[i];
		}
		for (int i = n - 2, lower = k + 1; i >= 0; i--) {
			while (k >= lower && cross(hull[k - 2], hull[k - 1], p[i]) <= 0) {
				k--;
			}
			hull[k++] = p[i];
		}
		// The last point repeats the first. At least one point stays, even when all are equal.
		return Arrays.copyOf(hull, Math.max(1, k - 1));
	}

	private static double cross(Point o, Point a, Point b) {
		return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
	}
}
