package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Shape of the plane. Every transform returns a new shape and leaves this one unchanged.
 */
public interface IShape2D extends Cloneable {
	public Shape toAwt();
	public IShape2D move(Point offset);
	public IShape2D rotate(Point center, double angle);
	public IShape2D scale(double scale);
	public IShape2D scale(Size scale);
	public IShape2D transform(AffineTransform t);
	public double distance(Point point);
	public Rectangle getBoundingRect(boolean ctrlPoints);
	public CanonicalConnector toCannonicalView();

	/**
	 * Whether the point lies inside the AWT outline of this shape.
	 */
	public default boolean contains(Point point) {
		return toAwt().contains(point.getX(), point.getY());
	}
}
