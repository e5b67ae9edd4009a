/*
 * Chains connectors one after another and gives each an equal share of the global 0..1 parameter
 * whatever its length, so with n parts part i covers i/n to (i+1)/n. Point, tangent and subsegment
 * queries find the part with getIndex and the local parameter with getInnerParam, and conDistance
 * maps positions back the other way. Transforms build a new compound. toCannonicalView flattens
 * the parts into one CanonicalConnector whose nodes reproduce the same equal shares.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.jallerex.utils.lang.CollectionUtils;

public class CompoundConnector implements IConnectorShape, Iterable<IConnectorShape>, Cloneable {
	private ArrayList<IConnectorShape> connectors = new ArrayList<IConnectorShape>();

	/**
	 * Null entries are dropped here, unlike add, which stores whatever it is given.
	 */
	public CompoundConnector(IConnectorShape... connectors) {
		this.connectors.ensureCapacity(connectors.length);
		for (IConnectorShape s : CollectionUtils.filter(Arrays.asList(connectors),
				new CollectionUtils.Filter<IConnectorShape>() {
					@Override
					public boolean matches(IConnectorShape value) {
						if (value != null) {
							return true;
						} else {
							return false;
						}
					}
				})) {
			this.connectors.add(s);
		}
	}

	public void add(IConnectorShape shape) {
		this.connectors.add(shape);
	}

	/**
	 * Builds a Bezier at offsets 0, 3, 6 and so on while four points remain, so neighbouring
	 * curves share an end point; 7 points give two curves, and leftover points that cannot form
	 * another group are ignored.
	 */
	public void addBezierPath(Point... points) {
		for (int i = 0; i + 3 < points.length; i += 3) {
			add(new Bezier(points, i));
		}
	}

	@Override
	public Shape toAwt() {
		// Gaps longer than 1e-10 between consecutive parts are bridged by straight lines.
		GeneralPath path = new GeneralPath();
		Point prev = null;
		for (IConnectorShape s : connectors) {
			if (prev != null) {
				Line connect = new Line(prev, s.getPoint(0));
				if (connect.length() > 1e-10) {
					path.append(connect.toAwt(), true);
				}
			}
			prev = s.getPoint(1);
			path.append(s.toAwt(), true);
		}
		return path;
	}

	@Override
	public double getTangentAngle(double t) {
		return getTangent(t).angle();
	}

	@Override
	public Point getPoint(double t) {
		int index = getIndex(t);
		return connectors.get(index).getPoint(getInnerParam(t, index));
	}

	/**
	 * Example: four parts and t = 0.6 give index 2 and local 2.4 - 2 = 0.4.
	 */
	private double getInnerParam(double t, int index) {
		return t * connectors.size() - index;
	}

	/**
	 * floor(n * t) clamped to the last part, so t = 1 maps to part n - 1 at local 1 instead of
	 * running past the end; at least one part is needed.
	 */
	private int getIndex(double t) {
		return Math.min((int) (connectors.size() * t), connectors.size() - 1);
	}

	/**
	 * When t0 and t1 fall in different parts, the new compound again gives each piece an equal
	 * share, so its parameters are not a linear rescale of t0..t1.
	 */
	@Override
	public IConnectorShape getSubsegment(double t0, double t1) {
		int indexFrom = getIndex(t0);
		int indexTo = getIndex(t1);
		if (indexFrom == indexTo) {
			return connectors.get(indexFrom).getSubsegment(getInnerParam(t0, indexFrom),
					getInnerParam(t1, indexTo));
		} else {
			IConnectorShape[] shapes = new IConnectorShape[indexTo - indexFrom + 1];
			shapes[0] = connectors.get(indexFrom).getSubsegment(getInnerParam(t0, indexFrom), 1);
			shapes[shapes.length - 1] = connectors.get(indexTo).getSubsegment(0, getInnerParam(t1, indexTo));
			for (int i = 1; i < shapes.length - 1; ++i) {
				shapes[i] = connectors.get(i + indexFrom);
			}

			return new CompoundConnector(shapes);
		}
	}

	@Override
	public Vector getTangent(double t) {
		int index = getIndex(t);
		return connectors.get(index).getTangent(getInnerParam(t, index));
	}

	@Override
	public CompoundConnector move(Point offset) {
		CompoundConnector comp = new CompoundConnector();
		for (IConnectorShape s : connectors) {
			comp.add(s.move(offset));
		}
		return comp;
	}

	public CompoundConnector rotate(Point center, double angle) {
		CompoundConnector comp = new CompoundConnector();
		for (IConnectorShape s : connectors) {
			comp.add(s.rotate(center, angle));
		}
		return comp;
	}

	public CompoundConnector scale(double scale) {
		CompoundConnector comp = new CompoundConnector();
		for (IConnectorShape s : connectors) {
			comp.add(s.scale(scale));
		}
		return comp;
	}

	public CompoundConnector scale(Size scale) {
		CompoundConnector comp = new CompoundConnector();
		for (IConnectorShape s : connectors) {
			comp.add(s.scale(scale));
		}
		return comp;
	}

	/**
	 * The global position is (i + local) / n; with four parts, a best hit at local 0.5 in part 2
	 * gives 0.625. Ties keep the earlier part, and with no parts the result is null.
	 */
	@Override
	public Distance conDistance(Point point) {
		Distance bestDist = null;
		for (int i = 0; i < connectors.size(); ++i) {
			IConnectorShape s = connectors.get(i);
			Distance dist = s.conDistance(point);
			if (bestDist == null || dist.getDistance() < bestDist.getDistance()) {
				bestDist = new Distance(dist.getDistance(), (i + dist.getPosition()) / connectors.size());
			}
		}
		return bestDist;
	}

	@Override
	public double distance(Point point) {
		Distance dist = conDistance(point);
		// Double.MAX_VALUE covers the null result of an empty compound.
		return dist != null ? dist.getDistance() : Double.MAX_VALUE;
	}

	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		Rectangle bounds = null;
		for (IConnectorShape s : this.connectors) {
			Rectangle rect = s.getBoundingRect(ctrlPoints);
			bounds = bounds == null ? rect : bounds.union(rect);
		}
		return bounds;
	}

	@Override
	public Iterator<IConnectorShape> iterator() {
		return connectors.iterator();
	}

	/**
	 * The first pass counts the flattened segments; the second copies them and squeezes each
	 * part's nodes into its slot from start to start + 1/n, with a node at start before every part
	 * but the first. Example: parts with nodes [0.5] and none give [0.25, 0.5].
	 */
	@Override
	public CanonicalConnector toCannonicalView() {
		ArrayList<CanonicalConnector> list = new ArrayList<CanonicalConnector>(connectors.size());
		int size = 0;
		for (IConnectorShape con : connectors) {
			CanonicalConnector inner = con.toCannonicalView();
			list.add(inner);
			size += inner.getSegments().length;
		}

		IConnectorShape[] segments = new IConnectorShape[size];
		double[] nodes = new double[size - 1];
		int index = 0;
		int listIndex = 0;
		for (CanonicalConnector con : list) {
			double start = (double) listIndex / list.size();
			IConnectorShape[] innerSegments = con.getSegments();
			double[] innerNodes = con.getNodes();

			for (int i = 0; i < innerSegments.length; ++i, ++index) {
				segments[index] = innerSegments[i];
				if (i == 0) {
					if (index != 0) {
						nodes[index - 1] = start;
					}
				} else {
					nodes[index - 1] = start + innerNodes[i - 1] / list.size();
				}
			}
			++listIndex;
		}

		return new CanonicalConnector(segments, nodes);
	}

	public CompoundConnector clone() {
		try {
			CompoundConnector clone = (CompoundConnector)super.clone();
			// own list, so that changing the clone leaves this connector untouched
			clone.connectors = new ArrayList<IConnectorShape>(this.connectors);
			return clone;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public double[] pointsOfDistance(double t, double dist) {
		return CanonicalConnector.pointsOfDistance(this, t, dist);
	}

	/**
	 * Replaces entries in the clone's own list, so the original list keeps its parts.
	 */
	@Override
	public CompoundConnector transform(AffineTransform t) {
		CompoundConnector clone = clone();
		for (int i = 0; i < clone.connectors.size(); ++i) {
			clone.connectors.set(i, clone.connectors.get(i).transform(t));
		}
		return clone;
	}
}
