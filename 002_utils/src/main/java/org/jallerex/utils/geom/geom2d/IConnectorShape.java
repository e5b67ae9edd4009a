/*
 * Contract for a parameterized segment that can be chained into a connector; positions along it
 * are given by parameter t. The transform methods narrow their return type to IConnectorShape so
 * chained segments stay segments.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.geom.AffineTransform;

public interface IConnectorShape extends IShape2D {

	public IConnectorShape move (Point delta);
	public IConnectorShape scale (double scale);
	public IConnectorShape scale (Size scale);
	public IConnectorShape rotate (Point center, double angle);
	public double getTangentAngle(double t);
	public Point getPoint(double t) ;
	/**
	 * Returns vector's distance from point
	 * @param point
	 * @return
	 */
	public Distance conDistance(Point point);
	public IConnectorShape getSubsegment(double t0, double t1);
	/**
	 * In Line, this returns the parameters at the given distance on either side of t, keeps only
	 * those inside [0,1], and returns null when neither is inside.
	 */
	public double[] pointsOfDistance(double t, double dist);
	public Rectangle getBoundingRect(boolean ctrlPoints);
	public Vector getTangent(double t);
	public IConnectorShape transform(AffineTransform t);
	public IConnectorShape clone();
	

}
