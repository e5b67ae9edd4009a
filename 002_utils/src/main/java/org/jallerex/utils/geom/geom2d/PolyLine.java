/*
 * A polyline of 2D points, optionally closed, that serves as a connector shape whose parameter t
 * runs from 0 to 1, spread evenly over the segments. Move, rotate, scale and transform keep the
 * closed flag and return a new polyline built point by point. The two outline methods offset each
 * segment by half its width on both sides, join the offset lines at every inner vertex, then
 * append the reversed lower side to the upper side to form one closed AWT path. Distance,
 * containment, intersection and the canonical view walk the edges in pairs, wrapping from the last
 * point to the first with a modulo index.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.math.MathUtils;

public class PolyLine implements IConnectorShape, Iterable<Point> {

	/**
	 * Varargs constructors store the caller's array itself, and clone shares it, so changing an
	 * element shows through every polyline holding that array.
	 */
	private Point[] points;
	/**
	 * Stays false unless a constructor that takes the flag sets it.
	 */
	private boolean closed;
	
	public PolyLine(boolean closed, Point... points) {
		this.points = points;
		this.closed = closed;
	}
	
	public PolyLine(Point... points) {
		this.points =  points;
	}
	
	public PolyLine(double... coords) {
		this(false, coords);
	}
	
	/**
	 * Coordinates are read as x,y pairs, so the length must be even; for example {0,0,3,4} gives
	 * the points (0,0) and (3,4).
	 */
	public PolyLine(boolean closed, double... coords) {
		this.closed = closed;
		points = new Point[coords.length/2];
		for(int i = 0; i < coords.length; i+=2) {
			points[i/2] = new Point(coords[i], coords[i+1]);
		}
	}
	
	
	/**
	 * Each vector is added to the point before it; start (0,0) with vectors (1,0) and (0,2) gives
	 * (0,0), (1,0), (1,2).
	 */
	public PolyLine(Point start, Vector... vectors) {
		points = new Point[vectors.length+1];
		points[0] = start;
		for(int i = 0; i < vectors.length; ++i) {
			start = start.plus(vectors[i]);
			points[i+1] = start; 
		}
	}
	
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Constructs a widen polyline contour 
	 * with a given width. Any polyline is open. Also spikes are present everywhere on contour joins with an angle less than 180 degrees.
	 * @param widths widths
	 * @return widen polyline contour
	 * @see #toAwtOutlineBevel
	 */
	public Shape toAwtOutline(double... widths) {
		// widths[i] is the width of the segment from points[i] to points[i+1], so there must be at
		// least two points and one width per segment.
		ArrayList<Point> upper = new ArrayList<>();
		ArrayList<Point> lower = new ArrayList<>();
		for (int i = 0; i < points.length; ++i) {
			if(i == 0) {
				Point p1 = points[0];
				Point p2 = points[1];
				double angle = new Line(p1, p2).angle();
				upper.add(p1.plus(new Point(angle + Math.PI/2).scale(widths[0]/2)));
				lower.add(p1.plus(new Point(angle - Math.PI/2).scale(widths[0]/2)));
			} else {
				if(i < points.length - 1) {
					Point p1 = points[i-1];
					Point p2 = points[i];
					Point p3 = points[i+1];
					double angle1 = new Line(p1, p2).angle();
					double angle2 = new Line(p2, p3).angle();
					// Both lines are the upper offsets of the segments meeting at p2, each moved
					// by half its own segment width; where they cross is the contour corner.
					Line ul1 = new Line(p1.plus(new Point(angle1 + Math.PI/2).scale(widths[i-1]/2)), p2.plus(new Point(angle1 + Math.PI/2).scale(widths[i-1]/2)));
					Line ul2 = new Line(p2.plus(new Point(angle2 + Math.PI/2).scale(widths[i]/2)), p3.plus(new Point(angle2 + Math.PI/2).scale(widths[i]/2)));
					addJoin(upper, ul1, ul2);
					Line ll1 = new Line(p1.plus(new Point(angle1 - Math.PI/2).scale(widths[i-1]/2)), p2.plus(new Point(angle1 - Math.PI/2).scale(widths[i-1]/2)));
					Line ll2 = new Line(p2.plus(new Point(angle2 - Math.PI/2).scale(widths[i]/2)), p3.plus(new Point(angle2 - Math.PI/2).scale(widths[i]/2)));
					addJoin(lower, ll1, ll2);
				} else {
					Point p1 = points[i-1];
					Point p2 = points[i];
					double angle = new Line(p1, p2).angle();
					upper.add(p2.plus(new Point(angle + Math.PI/2).scale(widths[i-1]/2)));
					lower.add(p2.plus(new Point(angle - Math.PI/2).scale(widths[i-1]/2)));
				}
			}
		}
		// Reversing the lower side makes the contour run out along the upper side and back along
		// the lower one, giving a single loop.
		Collections.reverse(lower);
		upper.addAll(lower);
		return new PolyLine(upper.toArray(new Point[upper.size()])).toAwt(true);
	}

	/**
	 * Adds the join of two neighbouring offset lines: their intersection or, where they are
	 * parallel and do not cross, the end of the first and the start of the second.
	 */
	private static void addJoin(ArrayList<Point> side, Line l1, Line l2) {
		// A null result means no crossing was found; the gap is then bridged with two points
		// instead of one.
		Point join = l1.lineIntersection(l2, true);
		if(join != null) {
			side.add(join);
		} else {
			side.add(l1.getPoint(1));
			side.add(l2.getPoint(0));
		}
	}

	/**
	 * Constructs a widen polyline contour 
	 * with a given width. Any polyline is open. Sharp contour joins are cut off by a bevel at the mitter distance.
	 * @param widths array of widths of each equidistant
	 * @param mitters array of heights of each equidistant
	 * @return widen polyline contour
	 * @see #toAwtOutline
	 */
	public Shape toAwtOutlineBevel(double[] widths, double[] mitters) {
		ArrayList<Point> upper = new ArrayList<>();
		ArrayList<Point> lower = new ArrayList<>();
		for (int i = 0; i < points.length; ++i) {
			if(i == 0) {
				Point p1 = points[0];
				Point p2 = points[1];
				double angle = new Line(p1, p2).angle();
				upper.add(p1.plus(new Point(angle + Math.PI/2).scale(widths[0]/2)));
				lower.add(p1.plus(new Point(angle - Math.PI/2).scale(widths[0]/2)));
			} else {
				if(i < points.length - 1) {
					Point p1 = points[i-1];
					Point p2 = points[i];
					Point p3 = points[i+1];
					double width1 = widths[i-1];
					double width2 = widths[i];
					// The bevel distance never exceeds either neighbouring width.
					double mitter = MathUtils.min(mitters[i-1], width1, width2);					
					double angle1 = new Line(p1, p2).angle();
					double angle2 = new Line(p2, p3).angle();
					// One routine serves both sides; the sign of the quarter turn picks which side
					// of the segments is offset.
					processInnerCorner(upper, p1, p2, p3, angle1, angle2, Math.PI/2, width1, width2, mitter);
					processInnerCorner(lower, p1, p2, p3, angle1, angle2, -Math.PI/2, width1, width2, mitter);
				} else {
					Point p1 = points[i-1];
					Point p2 = points[i];
					double angle = new Line(p1, p2).angle();
					upper.add(p2.plus(new Point(angle + Math.PI/2).scale(widths[i-1]/2)));
					lower.add(p2.plus(new Point(angle - Math.PI/2).scale(widths[i-1]/2)));
				}
			}
		}
		Collections.reverse(lower);
		upper.addAll(lower);
		return new PolyLine(upper.toArray(new Point[upper.size()])).toAwt(true);
	}

	// Adds the offset corner point(s) at p2; a corner sticking out beyond the mitter distance is replaced by two bevel points
	private void processInnerCorner(ArrayList<Point> lower, Point p1, Point p2, Point p3, double angle1, double angle2, double angle, double width1, double width2, double mitter) {
		Line ll1 = new Line(p1.plus(new Point(angle1 + angle).scale(width1/2)), p2.plus(new Point(angle1 + angle).scale(width1/2)));
		Line ll2 = new Line(p2.plus(new Point(angle2 + angle).scale(width2/2)), p3.plus(new Point(angle2 + angle).scale(width2/2)));
		// ints[0] is the position of the crossing along ll1; when there is no crossing, nothing is
		// added for this vertex.
		double[] ints = ll1.lineIntersectionT(ll2, true);
		if(ints != null) {
			double lowerInt = ints[0];
			// Direction of the difference between the incoming and outgoing segment directions,
			// used as the axis of the corner.
			double mitterAngle = new Vector(angle1).plus(new Vector(angle2).neg()).angle();
			Line tangentLine = new Line(p2, p2.plus(new Point(mitterAngle + Math.PI/2).scale(mitter)));
			// The single corner point is kept when the bevel distance is zero, when this offset
			// side faces away from the corner axis (negative dot product), or when the corner lies
			// closer than the bevel distance to the line through p2 across the axis.
			if(mitter == 0 || new Vector(angle1+angle).sprod(new Vector(mitterAngle)) < 0 || tangentLine.distance(ll1.getPoint(lowerInt), true).getDistance() < mitter) {
				lower.add(ll1.getPoint(lowerInt));
			} else {
				// The bevel line crosses the axis at the bevel distance from p2, at right angles
				// to the axis; cutting both offset lines with it gives the two bevel points.
				Point mitterPoint = new Point(mitterAngle).scale(mitter).plus(p2);
				Line mitterLine = new Line(mitterPoint, mitterPoint.plus(new Point(mitterAngle + Math.PI/2).scale(mitter)));
				lower.add(ll1.lineIntersection(mitterLine, true));
				lower.add(ll2.lineIntersection(mitterLine, true));	
			}
		}
	}
	
	public Point getPoint(int i) {
		return points[i];
	}
	
	public PolyLine move(Point offset) {
		Point[] points = new Point[this.points.length];
		for(int i = 0; i < points.length; ++i) {
			points[i] = this.points[i].plus(offset);
		}
		return new PolyLine(closed, points);
	}
	
	public PolyLine rotate(Point center, double angle) {
		Point[] points = new Point[this.points.length];
		for(int i = 0; i < points.length; ++i) {
			points[i] = this.points[i].rotate(center, angle);
		}
		return new PolyLine(closed, points);
	}
	
	public PolyLine scale(double scale) {
		Point[] points = new Point[this.points.length];
		for(int i = 0; i < points.length; ++i) {
			points[i] = this.points[i].scale(scale);
		}
		return new PolyLine(closed, points);
	}

	public PolyLine scale(Size scale) {
		Point[] points = new Point[this.points.length];
		for(int i = 0; i < points.length; ++i) {
			points[i] = this.points[i].scale(scale);
		}
		return new PolyLine(closed, points);
	}
	
	/**
	 * With full set, a point inside the polygon gets distance 0 and a NaN position.
	 */
	public Distance distance(Point point, boolean full) {
		if(full && contains(point)) {
			return new Distance(0, Double.NaN);
		}
		Distance best = new Distance(Double.MAX_VALUE, Double.NaN);
		// A closed polyline also measures the edge from the last point back to the first.
		int upper = closed ? points.length : points.length-1;
		for (int i = 0; i < upper; i++) {
			Distance d = new Line(points[i], points[(i + 1) % points.length]).conDistance(point);
			if (d.getDistance() < best.getDistance()) {
				// The position is normalised over all segments: with 3 segments, a nearest point
				// halfway along segment 1 gives (1 + 0.5) / 3 = 0.5.
				best = new Distance(d.getDistance(), (i + d.getPosition()) / (upper));
			}
		}
		return best;
	}
	
	@Override
	public Distance conDistance(Point point) {
		return distance(point, false);
	}
	
	public double distance(Point point){
		return conDistance(point).getDistance();
	}
	
	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		return new Rectangle(points);
	}

	@Override
	public Shape toAwt() {
		GeneralPath path = new GeneralPath();
		// Coordinates are narrowed to float, and at least one point is needed.
		path.moveTo((float)points[0].getX(), (float)points[0].getY());
		for (int i = 1; i < points.length; ++i)
			path.lineTo((float)points[i].getX(), (float)points[i].getY());
		if (closed)
			path.closePath();
		return path;
	}

	/**
	 * Same as toAwt(), but the argument decides closing instead of the field.
	 */
	public Shape toAwt(boolean close) {
		GeneralPath path = new GeneralPath();
		path.moveTo((float)points[0].getX(), (float)points[0].getY());
		for (int i = 1; i < points.length; ++i)
			path.lineTo((float)points[i].getX(), (float)points[i].getY());
		if (close)
			path.closePath();
		return path;
	}
		
	public PolyLine mirrorX() {
		Point[] points = new Point[this.points.length];
		for(int i = 0; i < points.length; ++i) {
			points[i] = this.points[i].mirrorX();
		}
		return new PolyLine(points);
	}
	
	public PolyLine mirrorY() {
		Point[] points = new Point[this.points.length];
		for(int i = 0; i < points.length; ++i) {
			points[i] = this.points[i].mirrorY();
		}
		return new PolyLine(points);
	}
	
	// Ray casting: counts edge crossings of a ray going from p in the +x direction
	public boolean contains(Point p) {
		int intersectCount = 0;
		for(int i = 0; i < points.length; i++) {
			Point a = points[i];
			Point b = points[(i + 1) % points.length];
			// The half-open comparison counts an edge only when its ends lie on different sides of
			// p's horizontal line, so a vertex on that line is counted once, and the division
			// below never has a zero divisor.
			if((a.getY() > p.getY()) != (b.getY() > p.getY())) {
				// An edge wholly to the right of p must be crossed by the ray, so no x needs to be
				// computed.
				if(a.getX() > p.getX() && b.getX() > p.getX()) {
					intersectCount++;
				} else if(!(a.getX() < p.getX() && b.getX() < p.getX())) {
					// x where the edge meets p's height; for a=(0,0), b=(2,2), p=(1.5,1) it is 1,
					// which is not right of p, so the edge is not counted.
					double ix = a.getX() + (p.getY() - a.getY()) * (b.getX() - a.getX()) / (b.getY() - a.getY());
					if(ix > p.getX()) {
						intersectCount++;
					}
				}
			}
		}
		// An odd count means inside; the closing edge is always tested, whatever the closed flag
		// says.
		return (intersectCount & 1) == 1;
	}
	
	public Point[] lineIntersection(Line line) {
		ArrayList<Point> list = new ArrayList<Point>();
		for(int i = 0; i < points.length; i++) {
			// The edge from the last point back to the first is tested too.
			Point intersection = line.lineIntersection(new Line(points[i], points[(i+1)%points.length]));
			if(intersection != null) {
				list.add(intersection);
			}
		}
		return list.toArray(new Point[list.size()]);
	}
	
	@Override
	public Iterator<Point> iterator() {
		return Arrays.asList(points).iterator();
	}
	
	public int size() {
		return points.length;
	}
	
	public Line getLine(int i) {
		// For the last index this gives the closing edge back to the first point.
		return new Line(points[i], points[(i+1)%points.length]);
	}

	@Override
	public CanonicalConnector toCannonicalView() {
		int size = closed ? points.length : points.length-1; 
		IConnectorShape[] segments = new IConnectorShape[size];
		// Every segment gets an equal share of the parameter; 4 segments give 0.25 each.
		double delta = 1.0/size;
		double[] nodes = ArrayUtils.createDoubleSeries(delta, delta, size-1);
		for(int j = 0; j < size; j++) {
			segments[j] = new Line(points[j], points[(j+1)%points.length]);
		}
		return new CanonicalConnector(segments, nodes);
	}

	@Override
	public Point getPoint(double t) {
		if(closed) {
			throw new UnsupportedOperationException();
		}
		// For 3 points and t = 0.75, scaled is 1.5, so the midpoint of the second segment is
		// returned; at t = 1 the modulo pairs the last point with the first, and local position 0
		// yields the last point.
		double scaled = t * (points.length-1); 
		int index = MathUtils.floor(scaled);
		Line line = new Line(points[index], points[(index + 1)%points.length]);
		return line.getPoint(scaled - index);
	}	

	@Override
	public double getTangentAngle(double t) {
		if(closed) {
			throw new UnsupportedOperationException();
		}
		// Ceiling with a floor of 1 makes t = 0 use the first segment and a t landing exactly on a
		// vertex use the segment ending there.
		int index = Math.max(1, MathUtils.ceil(t * (points.length-1)));
		return new Line(points[index-1], points[index]).angle(); 
	}

	@Override
	public IConnectorShape getSubsegment(double t0, double t1) {
		int size = points.length - 1;
		// Flooring the start and ceiling the end cover every vertex between; for 4 points, t0 =
		// 0.2 and t1 = 0.9 give indexes 0 and 3, interpolated ends and inner points 1 and 2.
		int indexFrom = MathUtils.floor(t0*size);
		int indexTo = MathUtils.ceil(t1*size);
		Point[] points = new Point[indexTo - indexFrom +1];
		points[0] = getPoint(t0);
		points[points.length - 1] = getPoint(t1);
		for(int i = 1; i < points.length - 1; ++i) {
			points[i] = this.points[i + indexFrom];
		}
		return new PolyLine(points);
	}
	
	@Override
	public Vector getTangent(double t) {
		int index = MathUtils.floor(t * (points.length-1));
		// At t = 1 the index is the last point, so the last segment is used instead.
		if(index == points.length - 1) {
			index = points.length - 2;
			t = 0;
		}
		// A negative t gives a negative index, answered with the zero vector.
		if(index < 0) {
			return Vector.ZERO;
		}
		return new Line(points[index], points[(index + 1)%points.length]).getVector();
	}
	
	@Override
	public double[] pointsOfDistance(double t, double dist) {
		return CanonicalConnector.pointsOfDistance(this, t, dist);
	}
	
	@Override
	public PolyLine transform(AffineTransform t) {
		return new PolyLine(closed, Point.transform(points, t));
	}
	
	@Override
	public PolyLine clone() {
		try {
			// Shallow copy: the clone shares the points array.
			return (PolyLine)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * True as soon as any single point of the other polyline lies inside this one.
	 */
	public boolean contains(PolyLine second) {
		for(Point p : second) {
			if(contains(p)) {
				return true;
			}
		}
		return false;
	}
	
}
