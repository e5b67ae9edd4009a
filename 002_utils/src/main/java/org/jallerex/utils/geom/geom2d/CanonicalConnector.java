/*
 * Represents a connector as a flat array of segment shapes laid end to end on one global parameter
 * range from 0 to 1. The nodes array holds the parameter values where one segment hands over to
 * the next. Every query on a global t first picks a segment index, then rescales t into that
 * segment's own 0..1 range. Results coming back from a segment are mapped the other way by
 * getOuterT. Transforms clone the arrays and replace each segment, keeping the node layout. Static
 * helpers intersect connectors segment by segment and clip a connector against a shape.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.CollectionUtils;

public class CanonicalConnector implements IConnectorShape, Cloneable, Iterable<IConnectorShape> {
	/**
	 * Read as ascending break points inside 0..1: segment i spans from nodes[i-1], or 0, to
	 * nodes[i], or 1, so n segments use n - 1 nodes, as getInnerT and getOuterT assume.
	 */
	private double[] nodes;
	private IConnectorShape[] segments;

	/**
	 * Stores both arrays as given, without copying; the caller must supply segments.length - 1
	 * nodes in ascending order.
	 */
	public CanonicalConnector(IConnectorShape[] segments, double[] nodes) {
		this.nodes = nodes;
		this.segments = segments;
	}

	/**
	 * Derives the nodes from the segment count alone, so a segment's length or shape has no say in
	 * where it starts on the global parameter.
	 */
	public CanonicalConnector(IConnectorShape... segments) {
		this.nodes = ArrayUtils.createDoubleSeries(1.0 / segments.length, 1.0 / segments.length,
				segments.length - 1);
		this.segments = segments;
	}

	/**
	 * One segment and no nodes, so global and local parameters coincide.
	 */
	public CanonicalConnector(IConnectorShape cannonicalShape) {
		this.nodes = new double[0];
		this.segments = new IConnectorShape[] { cannonicalShape };
	}

	public IConnectorShape[] getSegments() {
		return this.segments;
	}

	public double[] getNodes() {
		return this.nodes;
	}

	/**
	 * Works on a clone so this connector stays unchanged; the nodes carry over because moving a
	 * segment keeps its parameter range.
	 */
	@Override
	public IConnectorShape move(Point offset) {
		CanonicalConnector clone = clone();
		for (int i = 0; i < segments.length; ++i) {
			clone.segments[i] = this.segments[i].move(offset);
		}
		return clone;
	}

	/**
	 * Mutates in place: the existing nodes are squeezed into 0..f and the new segment gets f..1, a
	 * share of 1/(n+2) for n old nodes. Example: nodes [1/3, 2/3] give f = 3/4, so they become
	 * [1/4, 1/2] and 3/4 is appended, four equal quarters. With no nodes the range is split in
	 * half at 0.5.
	 */
	public void add(IConnectorShape shape) {
		this.segments = ArrayUtils.addValue(this.segments, shape);
		if (this.nodes.length != 0) {
			double n = this.nodes.length;
			double f = (n + 1) / (n + 2);
			for (int i = 0; i < this.nodes.length; ++i) {
				this.nodes[i] *= f;
			}
			this.nodes = ArrayUtils.addValue(this.nodes, f);
		} else {
			this.nodes = new double[] { 0.5 };
		}
	}

	/**
	 * Same clone-and-replace pattern as move; the parameter layout is unaffected by scaling.
	 */
	@Override
	public IConnectorShape scale(double scale) {
		CanonicalConnector clone = clone();
		for (int i = 0; i < segments.length; ++i) {
			clone.segments[i] = this.segments[i].scale(scale);
		}
		return clone;
	}

	@Override
	public IConnectorShape scale(Size scale) {
		CanonicalConnector clone = clone();
		for (int i = 0; i < segments.length; ++i) {
			clone.segments[i] = this.segments[i].scale(scale);
		}
		return clone;
	}

	@Override
	public IConnectorShape rotate(Point center, double angle) {
		CanonicalConnector clone = clone();
		for (int i = 0; i < segments.length; ++i) {
			clone.segments[i] = this.segments[i].rotate(center, angle);
		}
		return clone;
	}

	/**
	 * With no nodes every t maps to segment 0; otherwise the lookup in nodes decides which span t
	 * falls into.
	 */
	private int getInnerIndex(double t) {
		if (this.nodes.length == 0) {
			return 0;
		} else {
			return CollectionUtils.getHighestLower(nodes, t);
		}
	}

	/**
	 * Delegates to the segment under t, with t rescaled to that segment's local range.
	 */
	public double getTangentAngle(double t) {
		int index = getInnerIndex(t);
		return segments[index].getTangentAngle(getInnerT(index, t));
	}

	@Override
	public Vector getTangent(double t) {
		int index = getInnerIndex(t);
		return segments[index].getTangent(getInnerT(index, t));
	}

	/**
	 * Linear map of global t onto the local 0..1 range of the given segment. Example: nodes [0.25,
	 * 0.75], segment 1 spans 0.25..0.75, so t = 0.5 gives (0.5 - 0.25) / 0.5 = 0.5.
	 */
	private double getInnerT(int index, double t) {
		double from, to;
		if (this.nodes.length == 0) {
			from = 0;
			to = 1;
		} else if (index == 0) {
			from = 0;
			to = this.nodes[0];
		} else if (index == nodes.length) {
			from = this.nodes[nodes.length - 1];
			to = 1;
		} else {
			from = this.nodes[index - 1];
			to = this.nodes[index];
		}
		return (t - from) / (to - from);
	}

	/**
	 * Inverse of getInnerT; with nodes [0.25, 0.75], local 0.5 in segment 0 gives 0 + 0.5 * 0.25 =
	 * 0.125.
	 */
	private double getOuterT(int index, double t) {
		double from, to;
		if (this.nodes.length == 0) {
			from = 0;
			to = 1;
		} else if (index == 0) {
			from = 0;
			to = this.nodes[0];
		} else if (index == nodes.length) {
			from = this.nodes[nodes.length - 1];
			to = 1;
		} else {
			from = this.nodes[index - 1];
			to = this.nodes[index];
		}
		return from + t * (to - from);
	}

	@Override
	public Point getPoint(double t) {
		// With one segment t is passed through untouched, skipping the rescale.
		if (segments.length == 1) {
			return segments[0].getPoint(t);
		}
		int index = getInnerIndex(t);
		return segments[index].getPoint(getInnerT(index, t));
	}

	/**
	 * Asks every segment for its nearest point and keeps only a strictly smaller distance, so on a
	 * tie the earlier segment wins; the winner's local position becomes global through getOuterT.
	 * At least one segment is needed, since bestDistance stays null otherwise.
	 */
	@Override
	public Distance conDistance(Point point) {
		Distance bestDistance = null;
		int index = -1;
		for (int i = 0; i < this.segments.length; ++i) {
			Distance d = segments[i].conDistance(point);
			if (bestDistance == null || d.getDistance() < bestDistance.getDistance()) {
				bestDistance = d;
				index = i;
			}
		}

		return new Distance(bestDistance.getDistance(), getOuterT(index, bestDistance.getPosition()));
	}

	@Override
	public double distance(Point point) {
		return conDistance(point).getDistance();
	}

	/**
	 * Expects t0 <= t1. When both ends fall in one segment only that segment is cut; otherwise the
	 * first and last segments are cut at their local ends, inner ones are reused as they are, and
	 * the nodes between are stretched by 1/(t1 - t0).
	 */
	@Override
	public CanonicalConnector getSubsegment(double t0, double t1) {
		int i0 = getInnerIndex(t0);
		int i1 = getInnerIndex(t1);
		int size = i1 - i0 + 1;
		// from is where segment i0 starts and to is where segment i1 ends; in the one-segment case
		// they bound that segment.
		double from = i0 == 0 ? 0 : this.nodes[i0 - 1];
		double to = i1 == this.nodes.length ? 1 : this.nodes[i1];
		if (i0 == i1) {
			return new CanonicalConnector(
					this.segments[i0].getSubsegment((t0 - from) / (to - from), (t1 - from) / (to - from)));
		} else {
			IConnectorShape[] segments = new IConnectorShape[size];
			double[] nodes = new double[size - 1];
			// Example: nodes [0.5], t0 = 0.25, t1 = 0.75 give scale 2; the first piece is segment
			// 0 from local 0.5 to 1, the last is segment 1 from 0 to 0.5, and the kept node
			// becomes (0.5 - 0.25) * 2 = 0.5.
			double scale = 1.0 / (t1 - t0);
			for (int i = 0; i < size; ++i) {
				if (i == 0) {
					segments[i] = this.segments[i + i0].getSubsegment((t0 - from) / (this.nodes[i + i0] - from), 1.0);
				} else if (i == size - 1) {
					segments[i] = this.segments[i + i0].getSubsegment(0,
							(t1 - this.nodes[i + i0 - 1]) / (to - this.nodes[i + i0 - 1]));
				} else {
					segments[i] = this.segments[i + i0];
				}
				if (i < size - 1) {
					nodes[i] = (this.nodes[i + i0] - t0) * scale;
				}
			}
			return new CanonicalConnector(segments, nodes);
		}
	}

	/**
	 * Union of the segment bounds; null when there are no segments.
	 */
	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		Rectangle bounds = null;
		for (IConnectorShape s : this.segments) {
			Rectangle rect = s.getBoundingRect(ctrlPoints);
			bounds = bounds == null ? rect : bounds.union(rect);
		}
		return bounds;
	}

	/**
	 * Returns this instance, not a copy, so callers share its arrays.
	 */
	@Override
	public CanonicalConnector toCannonicalView() {
		return this;
	}

	/**
	 * A gap longer than 1e-6 between one segment's end and the next one's start is bridged by a
	 * straight line, so the path stays connected.
	 */
	@Override
	public Shape toAwt() {
		GeneralPath path = new GeneralPath();
		Point prev = null;
		for (IConnectorShape s : this.segments) {
			if (prev != null) {
				Line connect = new Line(prev, s.getPoint(0));
				if (connect.length() > 1e-6) {
					path.append(connect.toAwt(), true);
				}
			}
			prev = s.getPoint(1.0);
			path.append(s.toAwt(), true);
		}
		return path;
	}

	/**
	 * The segment objects stay shared with the original; the transforms replace array entries
	 * rather than changing segments.
	 */
	public CanonicalConnector clone() {
		try {
			CanonicalConnector clone = (CanonicalConnector)super.clone();
			// own copies, so that changing the clone leaves this connector untouched
			clone.segments = this.segments != null ? this.segments.clone() : null;
			clone.nodes = this.nodes != null ? this.nodes.clone() : null;
			return clone;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
	
	/**
	 * Intersects every segment of one connector with every segment of the other and rewrites each
	 * local parameter pair, in place, into the global parameters of its own connector. Each row is
	 * [t on con1, t on con2], in segment-pair order, unsorted.
	 */
	public static double[][] intersectionT(IConnectorShape con1, IConnectorShape con2) {
		ArrayList<double[]> list = new ArrayList<double[]>();
		
		CanonicalConnector view1 = con1.toCannonicalView();
		CanonicalConnector view2 = con2.toCannonicalView();
		for (int index1 = 0; index1 < view1.segments.length; ++index1) {
			for (int index2 = 0; index2 < view2.segments.length; ++index2) {
				double[][] subList = intersectionImpl(view1.segments[index1], view2.segments[index2]);
				for (double[] pair : subList) {
					pair[0] = view1.getOuterT(index1, pair[0]);
					pair[1] = view2.getOuterT(index2, pair[1]);
					list.add(pair);
				}
			}
		}
		
		return list.toArray(new double[list.size()][]);
	}

	/**
	 * Dispatches on the concrete segment types; only Line and Bezier pairs are handled, and any
	 * other type throws IllegalArgumentException.
	 */
	private static double[][] intersectionImpl(IConnectorShape con1, IConnectorShape con2) {
		if (con1 instanceof Line) {
			Line line = (Line)con1;
			
			if (con2 instanceof Line) {
				double[] params = line.lineIntersectionT((Line)con2);
				// A null result from the line pair becomes an empty array.
				return params != null ? new double[][] {params} : new double[0][];
			} else if (con2 instanceof Bezier) {
				return line.lineBezierIntersectionT((Bezier)con2);
			} else {
				throw new IllegalArgumentException();
			}
		} else if (con1 instanceof Bezier) {
			Bezier bezier = (Bezier)con1;
			
			if (con2 instanceof Line) {
				return bezier.bezierLineIntersectionT((Line)con2);
			} else if (con2 instanceof Bezier) {
				return bezier.bezierBezierIntersectionT((Bezier)con2);
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Keeps the part from the last crossing with the shape to the end; with no crossing the same
	 * instance is returned.
	 */
	public static IConnectorShape clipStart(IConnectorShape connector, IShape2D shape) {
		double[] isect = intersectionT(connector, shape);
		if (isect.length == 0) {
			return connector;
		}
		Arrays.sort(isect);
		return connector.getSubsegment(isect[isect.length - 1], 1.0);
	}
	
	/**
	 * Keeps the part from the start up to the first crossing; the sort is needed because
	 * parameters arrive in segment-pair order.
	 */
	public static IConnectorShape clipEnd(IConnectorShape connector, IShape2D shape) {
		double[] isect = intersectionT(connector, shape);
		if (isect.length == 0) {
			return connector;
		}
		Arrays.sort(isect);
		return connector.getSubsegment(0.0, isect[0]);
	}
	
	/**
	 * Same walk as the pairwise version, but only the parameters on con1 are kept.
	 */
	public static double[] intersectionT(IConnectorShape con1, IShape2D con2) {
		ArrayList<Double> list = new ArrayList<Double>();
		
		CanonicalConnector view1 = con1.toCannonicalView();
		CanonicalConnector view2 = con2.toCannonicalView();
		for (int index1 = 0; index1 < view1.segments.length; ++index1) {
			for (int index2 = 0; index2 < view2.segments.length; ++index2) {
				double[][] subList = intersectionImpl(view1.segments[index1], view2.segments[index2]);
				for (double[] pair : subList) {
					pair[0] = view1.getOuterT(index1, pair[0]);
					list.add(pair[0]);
				}
			}
		}
		
		return ArrayUtils.toDoubleArray(list);
	}

	@Override
	public double[] pointsOfDistance(double t, double dist) {
		return pointsOfDistance(this, t, dist);
	}

	static public double[] pointsOfDistance(IConnectorShape shape, double t, double dist) {
		return pointsOfDistance(shape, t, shape.getPoint(t), dist, 0, 1);
	}
	
	/**
	 * Bisection over lo..hi for a parameter whose point lies dist away from p, the point at t. It
	 * assumes distance grows as the parameter moves away from t: a midpoint that is too far moves
	 * the search toward t, one that is too near moves it away. It stops once the interval is under
	 * 1e-9, about 30 halvings of 0..1, and returns that single midpoint.
	 */
	static private double[] pointsOfDistance(IConnectorShape shape, double t, Point p, double dist, double lo, double hi) {
		double mid = (lo + hi) / 2;
		if (hi - lo < 1e-9) {
			return new double[] {mid};
		}
		
		boolean ddist = shape.getPoint(mid).diff(p).length() > dist;
		 
		if (ddist == (t < mid)) {
			return pointsOfDistance(shape, t, p, dist, lo, mid);
		} else {
			return pointsOfDistance(shape, t, p, dist, mid, hi);
		}
	}

	/**
	 * Same clone-and-replace pattern as move.
	 */
	@Override
	public CanonicalConnector transform(AffineTransform t) {
		CanonicalConnector clone = clone();
		for (int i = 0; i < segments.length; ++i) {
			clone.segments[i] = this.segments[i].transform(t);
		}
		return clone;
	}

	/**
	 * Iterates the live array through a fixed-size list view, so remove is not supported.
	 */
	@Override
	public Iterator<IConnectorShape> iterator() {
		return Arrays.asList(segments).iterator();
	}
}
