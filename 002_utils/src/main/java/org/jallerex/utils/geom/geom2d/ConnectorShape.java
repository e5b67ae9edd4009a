/*
 * Wraps a CompoundConnector together with a closed flag. Each transform delegates to the connector
 * and carries the flag into a new ConnectorShape. When the flag is set, distance, AWT output and
 * the canonical view also account for the closing line from the connector's end (t=1) back to its
 * start (t=0).
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

public class ConnectorShape implements IShape2D, Iterable<IConnectorShape> {
	private boolean closed;
	private CompoundConnector inner = new CompoundConnector();

	public ConnectorShape(CompoundConnector inner, boolean closed) {
		this.inner = inner;
		this.closed = closed;
	}

	public ConnectorShape(CompoundConnector inner) {
		this.inner = inner;
	}

	public ConnectorShape() {
		inner = new CompoundConnector();
	}

	@Override
	public IShape2D move(Point offset) {
		return new ConnectorShape(inner.move(offset), closed);
	}

	@Override
	public IShape2D rotate(Point center, double angle) {
		return new ConnectorShape(inner.rotate(center, angle), closed);
	}

	@Override
	public IShape2D scale(double scale) {
		return new ConnectorShape(inner.scale(scale), closed);
	}

	@Override
	public IShape2D scale(Size scale) {
		return new ConnectorShape(inner.scale(scale), closed);
	}

	@Override
	public IShape2D transform(AffineTransform t) {
		return new ConnectorShape(inner.transform(t), closed);
	}

	@Override
	public double distance(Point point) {
		// Example: a closed open-ended L from (0,0) to (10,0) to (10,10), with point (5,5): the
		// closing line from (10,10) to (0,0) passes through (5,5), so the result is 0.
		return closed?Math.min(getClosingLine().distance(point), inner.distance(point)):inner.distance(point);
	}

	/**
	 * Built on demand from the connector's end point (t=1) and start point (t=0), so it follows
	 * any later changes to inner.
	 */
	private Line getClosingLine() { return new Line(inner.getPoint(1), inner.getPoint(0)); }

	@Override
	public Shape toAwt() {
		// The cast relies on CompoundConnector.toAwt returning a GeneralPath, which closePath then
		// closes.
		GeneralPath shape = (GeneralPath) inner.toAwt();
		if (closed) {
			shape.closePath();
		}
		return shape;
	}

	public Point getPoint(double t) {
		return inner.getPoint(t);
	}

	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		return inner.getBoundingRect(ctrlPoints);
	}

	@Override
	public Iterator<IConnectorShape> iterator() {
		return inner.iterator();
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public CompoundConnector getInner() {
		return inner;
	}

	@Override
	public CanonicalConnector toCannonicalView() {
		Line line = null;
		if (closed) {
			line = getClosingLine();
			// A closing line shorter than 1e-6 means the path already ends at its start, so no
			// near-zero segment is added.
			if (line.length() < 1e-6) {
				line = null;
			}
		}
		if (line == null) {
			return inner.toCannonicalView();
		}
		// The clone takes the closing line, so inner itself never gains the extra segment.
		CompoundConnector clone = inner.clone();
		clone.add(line);
		return clone.toCannonicalView();
	}

}
