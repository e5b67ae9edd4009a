/*
 * Holds an ordered list of IShape2D elements and treats them as one shape. Each transform (move,
 * both scales, rotate, transform) builds a new CompoundShape from the transformed elements and
 * leaves this one unchanged. Queries combine the per-element answers: distance takes the minimum,
 * the bounding rectangle takes the union, and AWT output appends every element path into one
 * GeneralPath. The static factories walk an AWT PathIterator. fromAwtShape opens a closable
 * ConnectorShape at each move-to. fromAwtShapeQuad cuts the path into CanonicalConnectors, with
 * cubic curves replaced by quadratic ones.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class CompoundShape extends AbstractCollection<IShape2D> implements IShape2D {
	/**
	 * Package-private backing list; fromAwtShape adds to it directly instead of going through add.
	 */
	ArrayList<IShape2D> inner;

	public CompoundShape() {
		inner = new ArrayList<>();
	}

	public CompoundShape(IShape2D ...shapes) {
		// The varargs list is copied into a new ArrayList because the list from Arrays.asList has
		// a fixed size, so add on this collection would otherwise fail.
		inner = new ArrayList<>((Collection<IShape2D>) Arrays.asList(shapes));
	}
	/**
	 * Presizes the list for the transform methods, which fill the copy with exactly size()
	 * elements.
	 */
	private CompoundShape(int capacity) {inner = new ArrayList<>(capacity);}


	@Override
	public CompoundShape move(Point offset) {
		CompoundShape copy = new CompoundShape(this.size());
		for (IShape2D element : inner) {
			copy.add(element.move(offset));
		}
		return copy;
	}

	@Override
	public IShape2D scale(double scale) {
		CompoundShape copy = new CompoundShape(this.size());
		for (IShape2D element : inner) {
			copy.add(element.scale(scale));
		}
		return copy;
	}

	@Override
	public IShape2D scale(Size scale) {
		CompoundShape copy = new CompoundShape(this.size());
		for (IShape2D element : inner) {
			copy.add(element.scale(scale));
		}
		return copy;
	}

	@Override
	public IShape2D rotate(Point center, double angle) {
		CompoundShape copy = new CompoundShape(this.size());
		for (IShape2D element : inner) {
			copy.add(element.rotate(center, angle));
		}
		return copy;
	}

	@Override
	public IShape2D transform(AffineTransform t) {
		CompoundShape copy = new CompoundShape(this.size());
		for (IShape2D element : inner) {
			copy.add(element.transform(t));
		}
		return copy;
	}

	@Override
	public double distance(Point point) {
		// With no elements the loop never runs, so the result is Double.MAX_VALUE.
		double dist = Double.MAX_VALUE, d;
		for (IShape2D s : inner) {
			d = s.distance(point);
			dist = Math.min(d, dist);
		}
		return dist;
	}

	@Override
	public boolean add(IShape2D o) {
		return inner.add(o);
	}

	@Override
	public Shape toAwt() {
		GeneralPath path = new GeneralPath();
		for (IShape2D element : inner) {
			// With connect set to false, each element keeps its own initial move-to and starts a
			// separate subpath; toAwtConnect passes true, so GeneralPath turns that move-to into a
			// line from the previous end.
			path.append(element.toAwt(), false);
		}
		return path;
	}

	public Shape toAwtConnect() {
		GeneralPath path = new GeneralPath();
		for (IShape2D element : inner) {
			path.append(element.toAwt(), true);
		}
		return path;
	}


	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		// Returns null when there are no elements; otherwise the first element's rectangle seeds
		// the union.
		Rectangle bounds = null;
		for (IShape2D element : inner) {
			Rectangle b = element.getBoundingRect(ctrlPoints);
			if (bounds == null) {
				bounds = b;
			}
			else {
				bounds = bounds.union(b);
			}
		}
		return bounds;
	}

	public void close() {
	}


	@Override
	public Iterator<IShape2D> iterator() {
		return inner.iterator();
	}

	@Override
	public int size() {
		return inner.size();
	}

	public static CompoundShape fromAwtShape(Shape shape) {
		CompoundShape dest = new CompoundShape();
		PathIterator it = shape.getPathIterator(null);
		double[] coords = new double[6];
		// current is the end point of the last segment and becomes the start of the next one,
		// because path segments only report their end and control points.
		Point current = Point.ZERO;
		ConnectorShape currentShape = null;
		CompoundConnector currentConnector = null;
		Point p;
		while(!it.isDone()) {
			int type = it.currentSegment(coords);
			switch (type) {
				case PathIterator.SEG_MOVETO:
					// The new ConnectorShape keeps a reference to currentConnector, so the
					// segments appended to currentConnector below go into this shape until the
					// next move-to.
					dest.inner.add(currentShape = new ConnectorShape(currentConnector = new CompoundConnector()));
					current = new Point(coords[0],coords[1]);
					break;
				case PathIterator.SEG_LINETO:
					p = new Point(coords[0],coords[1]);
					currentConnector.add(new Line(current, p));
					current = p;
					break;
				case PathIterator.SEG_QUADTO:
					// For SEG_QUADTO, coords[0..1] is the control point and coords[2..3] is the
					// end point.
					p = new Point(coords[2],coords[3]);
					currentConnector.add(new Quad(current, new Point(coords[0], coords[1]), p));
					current = p;
					break;
				case PathIterator.SEG_CUBICTO:
					// For SEG_CUBICTO, coords[0..3] are the two control points and coords[4..5] is
					// the end point.
					p = new Point(coords[4],coords[5]);
					currentConnector.add(new Bezier(current, new Point(coords[0], coords[1]), new Point(coords[2], coords[3]), p));
					current = p;
					break;
				case PathIterator.SEG_CLOSE:
					// Only the flag is set; ConnectorShape itself accounts for the line from the
					// end back to the start.
					currentShape.setClosed(true);
					break;
				default:
					break;
			}
			it.next();
		}
		return dest;
	}
	public static CanonicalConnector[] fromAwtShapeQuad(Shape shape) {
		PathIterator it = shape.getPathIterator(null);
		double[] coords = new double[6];
		Point current = Point.ZERO;
		ArrayList<CanonicalConnector> list = new ArrayList<>();
		ArrayList<IConnectorShape> currentConnector = new ArrayList<>();
		Point p;
		Point start = null;
		while(!it.isDone()) {
			int type = it.currentSegment(coords);
			switch (type) {
				case PathIterator.SEG_MOVETO:
					// A move-to ends the previous subpath, which is stored only if it got at least
					// one segment, so bare move-tos produce no connector.
					if (!currentConnector.isEmpty()) {
						list.add(new CanonicalConnector(currentConnector.toArray(new IConnectorShape[currentConnector.size()])));
					}
					currentConnector.clear();
					current = new Point(coords[0], coords[1]);
					// start remembers the subpath origin so SEG_CLOSE can draw the line back to
					// it.
					start = current;
					break;
				case PathIterator.SEG_LINETO:
					p = new Point(coords[0],coords[1]);
					currentConnector.add(new Line(current, p));
					current = p;
					break;
				case PathIterator.SEG_QUADTO:
					p = new Point(coords[2],coords[3]);
					currentConnector.add(new Quad(current, new Point(coords[0], coords[1]), p));
					current = p;
					break;
				case PathIterator.SEG_CUBICTO:
					p = new Point(coords[4],coords[5]);
					Bezier bezier = new Bezier(current, new Point(coords[0], coords[1]), new Point(coords[2], coords[3]), p);

					// cubic segments are approximated by quadratic ones
					for (Quad q : bezier.toQuad(0.1))
					{
						currentConnector.add(q);
					}
					current = p;
					break;
				case PathIterator.SEG_CLOSE:
					// Unlike fromAwtShape, closing is stored as a real Line from current to start,
					// and it is skipped when the two points are within 1e-9.
					if (start.distance(current) > 1e-9) {
						currentConnector.add(new Line(current, start));
					}
					break;
				default:
					break;
			}
			it.next();
		}
		// The last subpath has no following move-to to flush it, so it is stored here.
		if (!currentConnector.isEmpty()) {
			list.add(new CanonicalConnector(currentConnector.toArray(new IConnectorShape[currentConnector.size()])));
		}

		return list.toArray(new CanonicalConnector[list.size()]);
	}

	@Override
	public CanonicalConnector toCannonicalView() {
		// Segments from each element's canonical view are concatenated in element order; no
		// joining lines are added between elements.
		ArrayList<IConnectorShape> list = new ArrayList<>();
		for (IShape2D s: inner) {
			CanonicalConnector c = s.toCannonicalView();
			list.addAll(Arrays.asList(c.getSegments()));
		}
		// The parameter borders between the segments are computed by the CanonicalConnector
		// constructor.
		return new CanonicalConnector(list.toArray(new IConnectorShape[list.size()]));
	}




}
