/*
 * Axis-aligned ellipse given by a center and two radii. Move and uniform scale return a new
 * Ellipse directly. Rotate, affine transform and distance first convert it to a closed connector
 * of four arcs and work on that.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import org.jallerex.utils.lang.NotImplementedException;

public class Ellipse implements IShape2D {
	private Size radii;
	private Point center;
	public final Point getCenter() { return center; }
	public final Size getRadii() { return radii; }

	public Ellipse (Point center, Size radii) {
		this.center = center;
		this.radii = radii;
	}
	public Ellipse (Rectangle boundingRect) {
		center = boundingRect.getCenter();
		// The radii are half the rectangle's width and height.
		radii = boundingRect.getSize().scale(0.5);
	}

	@Override
	public Shape toAwt() {
		return new Ellipse2D.Double (center.getX()-radii.getWidth(),center.getY()-radii.getHeight(),radii.getWidth()*2,radii.getHeight()*2);
	}

	public boolean contains(Point point) {
		throw new NotImplementedException();
	}

	@Override
	public IShape2D move(Point offset) {
		return new Ellipse(center.plus(offset), radii);
	}

	@Override
	public IShape2D rotate(Point center, double angle) {
		return toCannonicalView().rotate(center, angle);
	}

	@Override
	public IShape2D scale(double scale) {
		// The center is scaled with its sign, but the radii use the absolute value; a negative
		// factor mirrors the ellipse, which is symmetric, so radii stay positive.
		return new Ellipse(center.scale(scale), radii.scale(Math.abs(scale)));
	}

	@Override
	public IShape2D transform(AffineTransform t) {
		return toCannonicalView().transform(t);
	}

	@Override
	public IShape2D scale(Size scale) {
		throw new NotImplementedException();
	}

	@Override
	public double distance(Point point) {
		return toCannonicalView().distance(point);
	}

	public Point getPoint(double t) { throw new UnsupportedOperationException(); }

	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		// A zero-size rectangle at the center, inflated by the radii, gives left/right at center.x
		// ± rx and top/bottom at center.y ± ry.
		return new Rectangle(center, Size.ZERO).inflate(radii.getWidth(), radii.getHeight());
	}

	@Override
	public CanonicalConnector toCannonicalView() {
		CompoundConnector con = new CompoundConnector();
		// Four copies of Arc.QUADRANT1 are rotated about the origin by 0, π/2, π and 3π/2, then
		// scaled by the radii and moved to the center before closing.
		for (int i = 0; i < 4; i++) {
			con.add(Arc.QUADRANT1.rotate(Point.ZERO,Math.PI*0.5*i));
		}
		return new ConnectorShape(con.scale(radii).move(center), true).toCannonicalView();
	}
	public double getWidth() { return radii.getWidth()*2; }
	public double getHeight() { return radii.getHeight()*2; }
	public double getLeft() {return center.getX()-radii.getWidth(); }
	public double getRight() {return center.getX()+radii.getWidth(); }
	public double getTop() {return center.getY()-radii.getHeight(); }
	public double getBottom() {return center.getY()+radii.getHeight(); }




}
