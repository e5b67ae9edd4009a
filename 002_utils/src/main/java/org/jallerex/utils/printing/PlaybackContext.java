package org.jallerex.utils.printing;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.Stack;

import org.jallerex.utils.geom.geom2d.Point;

/**
 * State of one playback of a recorded page onto a graphics: the stacks of transforms and clips,
 * and the shapes saved for reuse.
 */
public class PlaybackContext {

	private Graphics2D graphics;
	private Stack<AffineTransform> transforms=new Stack<AffineTransform>();
	/**
	 * Clips are kept in device space, so a restore is right whatever transform is current.
	 */
	private Stack<Shape> clips=new Stack<Shape>();
	private Hashtable<String,Shape> shapes=new Hashtable<String,Shape>();
	private double shapeScale=1;

	public PlaybackContext(Graphics2D graphics) {
		this.graphics=graphics;
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	/**
	 * Applies tx after the current transform; restoreTransform undoes it.
	 */
	public void transform(AffineTransform tx) {
		transforms.push(graphics.getTransform());
		graphics.transform(tx);
	}

	public void restoreTransform() {
		graphics.setTransform(transforms.pop());
	}

	public void saveClip() {
		Shape clip=graphics.getClip();
		clips.push(clip!=null?graphics.getTransform().createTransformedShape(clip):null);
	}

	public void restoreClip() {
		AffineTransform tx=graphics.getTransform();
		graphics.setTransform(new AffineTransform());
		graphics.setClip(clips.pop());
		graphics.setTransform(tx);
	}

	/**
	 * Intersects the clip with a shape in the current user space.
	 */
	public void clip(Shape shape) {
		graphics.clip(shape);
	}

	public void saveShape(String id,Shape shape) {
		shapes.put(id,shape);
	}

	/**
	 * Fills a saved shape placed at p, scaled by the shape scale and, when mirror is set, flipped
	 * upside down (outlines given with y going up).
	 */
	public void useShape(String id,Point p,boolean mirror) {
		AffineTransform tx=AffineTransform.getTranslateInstance(p.getX(),p.getY());
		tx.scale(shapeScale,mirror?-shapeScale:shapeScale);
		graphics.fill(tx.createTransformedShape(shapes.get(id)));
	}

	public void setShapeScale(double scale) {
		shapeScale=scale;
	}

	/**
	 * Back from a gradient to the plain current color.
	 */
	public void resetPaint() {
		graphics.setPaint(graphics.getColor());
	}
}
