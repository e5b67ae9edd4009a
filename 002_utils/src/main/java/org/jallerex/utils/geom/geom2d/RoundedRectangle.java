package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * A rectangle with elliptical corners. The width of radii is the horizontal radius and the height
 * is the vertical radius.
 */
public class RoundedRectangle implements IShape2D {
	private Rectangle rectangle;
	private Size radii;

	public RoundedRectangle(Rectangle rectangle, Size radii) {
		this.rectangle = rectangle;
		this.radii = radii;
	}

	public RoundedRectangle(Rectangle rectangle, double radius) {
		this.rectangle = rectangle;
		this.radii = new Size(radius, radius);
	}

	/**
	 * Returns a copy of this rounded rectangle moved by the specified offset.
	 * 
	 * @param offset coordinates of the offset
	 * @return shifted shape
	 */
	public RoundedRectangle move(Point offset) {
		// The radii stay the same because moving does not change the size.
		return new RoundedRectangle(rectangle.offset(offset), radii);
	}

	/**
	 * Returns a copy of this rounded rectangle with the rectangle and the
	 * corner radii scaled by the specified factor.
	 * @param scale common scale factor for x and y coordinates
	 * @return scaled shape
	 */
	public RoundedRectangle scale(double scale) {
		return new RoundedRectangle(rectangle.scale(scale), radii.scale(scale));
	}

	/**
	 * Returns a copy of this rounded rectangle with the rectangle and the
	 * corner radii scaled by the specified factors.
	 * @param scale scale factors for x and y coordinates
	 * @return scaled shape
	 */
	public RoundedRectangle scale(Size scale) {
		return new RoundedRectangle(rectangle.scale(scale), radii.scale(scale));
	}

	/**
	 * Transforms the canonical view of this shape.
	 * @param t transformation matrix
	 * @return transformed shape
	 */  
	@Override
	public IShape2D transform(AffineTransform t) {
		return toCannonicalView().transform(t);
	}
  
	/**
	 * Rotates the canonical view of this shape.
	 * @param center the center around which shape is to be rotated
	 * @param angle the rotation angle, in radians
	 * @return rotated shape
	 */  
	@Override
	public IShape2D rotate(Point center, double angle) {
		return toCannonicalView().rotate(center, angle);
	}

	public double distance(Point point) {
		// The canonical view is rebuilt on every call, as in transform, rotate and toAwt.
		return toCannonicalView().distance(point);
	}

	public double getWidth() {
		return rectangle.getWidth();
	}

	public double getHeight() {
		return rectangle.getHeight();
	}

	public Size getSize() {
		return rectangle.getSize();
	}

	public double getLeft() {
		return rectangle.getLeft();
	}

	public double getRight() {
		return rectangle.getRight();
	}

	public double getTop() {
		return rectangle.getTop();
	}

	public double getBottom() {
		return rectangle.getBottom();
	}

	public CanonicalConnector toCannonicalView() {
		double d90 = Math.PI/2;
		// A local copy lets the clipping below leave the field unchanged. With height 10 and
		// vertical radius 6, the radius becomes 5 and no vertical edges are drawn.
		Size radii = this.radii;
    boolean hasHorizontalLines = false, hasVerticalLines = false;
    // radii that do not fit are clipped to half the side, leaving no straight edge
    if (rectangle.getHeight()>2*radii.getHeight())
    	hasVerticalLines = true;
    else
    	radii = new Size(radii.getWidth(),rectangle.getHeight()/2);

    if (rectangle.getWidth()>2*radii.getWidth())
    	hasHorizontalLines = true;
    else
    	radii = new Size(rectangle.getWidth()/2, radii.getHeight());
		
		// The order arc, edge, arc and so on keeps the outline continuous, running
		// counterclockwise from the top-left on screen. Right and top edges are swapped to follow
		// that direction. Edges are null when the radius takes the whole side.
		return new CompoundConnector(
				new Arc(rectangle.getTopLeft().plus(radii), radii, d90, d90),
        hasVerticalLines ? rectangle.getLeftEdge().deflate(radii.getHeight()) : null,
				new Arc(rectangle.getBottomLeft().plus(radii.scale(1,-1)), radii, 2*d90, d90),
        hasHorizontalLines ? rectangle.getBottomEdge().deflate(radii.getWidth()) : null,
				new Arc(rectangle.getBottomRight().plus(radii.scale(-1,-1)), radii, 3*d90, d90),
				hasVerticalLines ? rectangle.getRightEdge().swap().deflate(radii.getHeight()) : null,
				new Arc(rectangle.getTopRight().plus(radii.scale(-1,1)), radii, 0, d90),
        hasHorizontalLines ? rectangle.getTopEdge().swap().deflate(radii.getWidth()) : null
		).toCannonicalView();
	}

	/**
	 * Returns an instance of {@code java.awt.Shape} class containing all points of this
	 * shape.
	 * @return {@code Shape} object
	 */
	@Override
	public Shape toAwt() {
		return toCannonicalView().toAwt();
	}

	/**
	 * @param ctrlPoints not used
	 * @return the underlying rectangle
	 */
	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		// Returns the stored rectangle itself, whatever ctrlPoints is.
		return rectangle;
	}

	public Size getRadii() {
		return radii;
	}
}
