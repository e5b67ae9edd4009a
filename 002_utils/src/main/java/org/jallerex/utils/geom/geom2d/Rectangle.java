/*
 * Represents an axis-aligned rectangle as two opposite corners that may be stored in any order.
 * Every edge getter re-derives left, top, right and bottom with min/max, so width, height and the
 * other derived values do not depend on which corner is which. Setters, offset, inflate, deflate
 * and scale each return a new Rectangle instead of changing this one. Conversions to AWT shapes,
 * the binary stream form and the XML attributes all use left, top, width and height, and the two
 * parse methods read those four values back in the same order. Arbitrary transforms go through a
 * connector built from the four edges, while transformRectangle only accepts results whose edges
 * stay axis-parallel.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.DoubleRange;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class Rectangle implements IShape2D {
  /**
   * Opposite corners kept exactly as the constructors received them, so c1 need not be the
   * top-left corner. Methods that read c1 and c2 directly (getCenter, scale, offset, move) give
   * the same result for either corner order.
   */
  private Point c1, c2;  

  /**
   * A null AWT rectangle produces a zero-size rectangle at the origin, which matches EMPTY.
   */
  public Rectangle(Rectangle2D awtRect) {
    this(
      (awtRect != null? new Point(awtRect.getX(), awtRect.getY()) : Point.ZERO),
      (awtRect != null? new Size(awtRect.getWidth(), awtRect.getHeight()) : Size.ZERO)
    );
  }
  
  /**
   * c2 is location plus size, so a negative size places c2 left of or above location, and the
   * getters then normalize it. Example: location (10,10) with size (-4,2) gives left 6, right 10,
   * top 10, bottom 12.
   */
  public Rectangle(Point location, Size size) {
    c1 = location; 
    c2 = location.plus(size);
  }
  
  public Rectangle(double x, double y, double w, double h) {
    this(new Point(x, y), new Size(w, h)); 
  }
  
  /**
   * Builds the bounding box of the points by taking the minimum and maximum of each coordinate.
   * Example: (3,1) and (0,4) give c1 (0,1) and c2 (3,4).
   */
  public Rectangle(java.awt.Point... points) {
    double left = Double.MAX_VALUE, right = - Double.MAX_VALUE, top = Double.MAX_VALUE, bottom = - Double.MAX_VALUE;
    for(int i = 0; i < points.length; i++) {
      left = Math.min(left, points[i].getX());
      right = Math.max(right, points[i].getX());
      top = Math.min(top, points[i].getY());
      bottom = Math.max(bottom, points[i].getY());
    }
    c1 = new Point(left, top);
    c2 = new Point(right, bottom);
  }
  
  /**
   * Same bounding-box construction for this package's points; transformRectangle uses it to
   * rebuild the result from the transformed corners.
   */
  public Rectangle(Point... points) {
    double left = Double.MAX_VALUE, right = - Double.MAX_VALUE, top = Double.MAX_VALUE, bottom = - Double.MAX_VALUE;
    for(int i = 0; i < points.length; i++) {
      left = Math.min(left, points[i].getX());
      right = Math.max(right, points[i].getX());
      top = Math.min(top, points[i].getY());
      bottom = Math.max(bottom, points[i].getY());
    }
    c1 = new Point(left, top);
    c2 = new Point(right, bottom);
  }
  
  /**
   * Stores the corners without sorting them; getters normalize on each read.
   */
  public Rectangle(Point c1, Point c2) {
    this.c1 = c1; 
    this.c2 = c2;
  }
  
  /**
   * The line's endpoints become opposite corners, so a sloped line yields its bounding box.
   */
  public Rectangle(Line line) {
    this(line.getP1(), line.getP2());
  }

  public Point getC1() {
    return c1;
  }

  public Point getC2() {
    return c2;
  }
  
  /**
   * Keeps left, top and height, and sets width to value minus left. Example: left 2 and value 10
   * give width 8; a value below left gives a negative width that the getters swap back.
   */
  public Rectangle setRight(double value) {
    return new Rectangle(getLeft(), getTop(), value - getLeft(), getHeight());
  }
  
  public Rectangle setBottom(double value) {
    return new Rectangle(getLeft(), getTop(), getWidth(), value - getTop());
  }
  
  /**
   * Keeps the bottom fixed by setting height to bottom minus the new top.
   */
  public Rectangle setTop(double value) {
    return new Rectangle(getLeft(), value, getWidth(), getBottom() - value);
  }

  /**
   * Keeps the right edge fixed by setting width to right minus the new left.
   */
  public Rectangle setLeft(double value) {
    return new Rectangle(value, getTop(), getRight() - value, getHeight());
  }
  
  /**
   * Keeps the top-left corner fixed and replaces only the width.
   */
  public Rectangle setWidth(double value) {
    return new Rectangle(getLeft(), getTop(), value, getHeight());
  }
  
  public Rectangle setHeight(double value) {
    return new Rectangle(getLeft(), getTop(), getWidth(), value);
  }

  /**
   * Normalizes the corners so that the AWT width and height are never negative.
   */
  public Rectangle2D.Double toAwt() {
    double left = Math.min(c1.getX(), c2.getX());
    double right = Math.max(c1.getX(), c2.getX());
    double top = Math.min(c1.getY(), c2.getY());
    double bottom = Math.max(c1.getY(), c2.getY());
    Rectangle2D.Double r = new Rectangle2D.Double(left, top, right - left, bottom - top);
    return r;
  } 
  
  /**
   * Treats location as a translation added to both corners.
   */
  public Rectangle offset(Point location) {
    return new Rectangle(c1.plus(location), c2.plus(location)); 
  }

  public Rectangle offset(Vector offset) {
    return new Rectangle(c1.plus(offset), c2.plus(offset)); 
  }

  /**
   * Half the width and half the height, e.g. (5,3) for a 10 by 6 rectangle.
   */
  public Vector halfDiagonal() {
    return new Vector(getWidth() / 2., getHeight() / 2.); 
  }
  
  /**
   * Also true when the rectangles only touch, because intersection returns a zero-width or
   * zero-height rectangle in that case.
   */
  public boolean intersects(Rectangle rectangle) {
    if(intersection(rectangle) != null) return true;
    return false;
  }
  
  /**
   * Normalizes both rectangles, then takes the larger left and top and the smaller right and
   * bottom. Example: (0,0)-(4,4) with (2,3)-(6,8) gives (2,3)-(4,4). The result is null only when
   * the ranges do not meet.
   */
  public Rectangle intersection(Rectangle rectangle) {
    double left = Math.min(c1.getX(), c2.getX());
    double right = Math.max(c1.getX(), c2.getX());
    double top = Math.min(c1.getY(), c2.getY());
    double bottom = Math.max(c1.getY(), c2.getY());
    double left2 = Math.min(rectangle.c1.getX(), rectangle.c2.getX());
    double right2 = Math.max(rectangle.c1.getX(), rectangle.c2.getX());
    double top2 = Math.min(rectangle.c1.getY(), rectangle.c2.getY());
    double bottom2 = Math.max(rectangle.c1.getY(), rectangle.c2.getY());
    
    double leftR = Math.max(left, left2);
    double rightR = Math.min(right, right2);
    double topR = Math.max(top, top2);
    double bottomR = Math.min(bottom, bottom2);
    if(leftR > rightR || topR > bottomR) return null;
    return new Rectangle(new Point(leftR, topR), new Point(rightR, bottomR));
  }
  
  public double getLeft() {
    return Math.min(c1.getX(), c2.getX());
  }
  public double getTop() {
    return Math.min(c1.getY(), c2.getY());
  }
  public double getRight() {
    return Math.max(c1.getX(), c2.getX());
  }
  public double getBottom() {
    return Math.max(c1.getY(), c2.getY());
  }
  public double getWidth() {
    return getRight() - getLeft();
  }
  public double getHeight() {
    return getBottom() - getTop();
  }
  public Point getTopLeft() {
    return new Point(getLeft(), getTop());
  }
  public Point getBottomLeft() {
    return new Point(getLeft(), getBottom());
  }
  public Point getTopRight() {
    return new Point(getRight(), getTop());
  }
  public Point getBottomRight() {
    return new Point(getRight(), getBottom());
  }
  public DoubleRange getXRange() {
    return new DoubleRange(getLeft(), getRight());
  }
  public DoubleRange getYRange() {
    return new DoubleRange(getTop(), getBottom());
  }
  
  /**
   * Bounds are inclusive, so points on the border count as inside.
   */
  public boolean contains(Point point) {
    if(getLeft() <= point.getX() && point.getX() <= getRight() && getTop() <= point.getY() && point.getY() <= getBottom()) return true;
    return false;
  }
  
  public boolean contains(java.awt.Point point) {
    if(getLeft() <= point.getX() && point.getX() <= getRight() && getTop() <= point.getY() && point.getY() <= getBottom()) return true;
    return false;
  }
  
  /**
   * Because this rectangle is convex and axis-aligned, checking the other rectangle's top-left and
   * bottom-right corners is enough. A null argument gives false.
   */
  public boolean contains(Rectangle rect) {
    if(rect != null &&contains(rect.getTopLeft()) && contains(rect.getBottomRight())) return true;
    return false;
  }

  /**
   * Tests the point against this rectangle with corners rounded by radius. That shape is the union
   * of one band narrowed horizontally, one band narrowed vertically, and four circles whose
   * centers sit radius inside each corner. Example: a 10 by 10 rectangle at the origin with radius
   * 2 rejects (0.2,0.2), since it lies about 2.55 from the circle center (2,2).
   */
  public boolean contains(Point point, double radius) {
    if(deflate(radius, 0).contains(point)
    || deflate(0, radius).contains(point)
    || new Circle(getTopLeft().plus(radius, radius), radius).contains(point)
    || new Circle(getTopRight().plus(- radius, radius), radius).contains(point)
    || new Circle(getBottomLeft().plus(radius, - radius), radius).contains(point)
    || new Circle(getBottomRight().plus(- radius, - radius), radius).contains(point)
    ) return true;
    return false;
  }

  /**
   * decreases by 2*x horizontally and by 2*y vertically
   */
  public Rectangle deflate(double x, double y) {
    // Left and top move in by x and y while both edges move, so negative values inflate. Example:
    // width 10 with x 3 gives left+3 and width 4; an x larger than half the width gives a negative
    // width that the getters flip.
    double left = getLeft();
    double right = getRight();
    double top = getTop();
    double bottom = getBottom();
    return new Rectangle(left + x, top + y, right - left - 2*x, bottom - top - y * 2);
  }
  
  /**
   * positive insets are decreasing rectangle size
   */
  public Rectangle deflate(double left, double top, double right, double bottom) {
    // Each inset moves only its own edge, so left 1 and right 3 shrink the width by 4 and shift
    // the left edge by 1.
    return new Rectangle(getLeft() + left, getTop() + top, getWidth() - (left + right), getHeight() - (top + bottom));
  }
  
  /**
   * positive insets are decreasing rectangle size
   */
  public Rectangle deflate(Insets insets) {
    // Shifts the top-left corner by the insets' left and top values, and shrinks the size by the
    // insets' width and height.
    return new Rectangle(getLeft() + insets.getLeft(), getTop() + insets.getTop(), getWidth() - insets.getWidth(), getHeight() - insets.getHeight());
  }
  
  /**
   * Euclidean distance from an outside point, found by splitting the plane into nine regions
   * around the rectangle. Corner regions use the distance to the nearest corner, and side regions
   * use the gap along one axis. Example: for (0,0)-(4,4) and point (7,8), the bottom-right case
   * gives a distance of 5 to (4,4).
   */
  public double getDistance(Point point) {
    if(contains(point)) return 0;
    if(point.getX() < getLeft()) {
      if(point.getY() < getTop()) return point.getDistance(getTopLeft());
      if(point.getY() < getBottom()) return getLeft() - point.getX();
      return point.getDistance(getBottomLeft());
    } else if(point.getX() < getRight()) {
      if(point.getY() < getTop()) return getTop() - point.getY();
      return point.getY() - getBottom();
    }
    if(point.getY() < getTop()) return point.getDistance(getTopRight());
    if(point.getY() < getBottom()) return point.getX() - getRight();
    return point.getDistance(getBottomRight());
  }
  
  /**
   * positive delta increases rectangle size
   */
  public Rectangle inflate(Point delta) {
    // Moves the top-left corner by minus delta and the bottom-right corner by plus delta, so each
    // dimension grows by twice the delta.
    return new Rectangle(getTopLeft().minus(delta), getBottomRight().plus(delta));
  }
  
  public Rectangle inflate(Size delta) {
    return new Rectangle(getTopLeft().minus(delta), getBottomRight().plus(delta));
  }
  
  /**
   * increases rectangle according to scale ratio
   */
  public Rectangle inflate(double scale) {
    // Passes the size scaled by scale minus 1 to inflate(Size), which pushes out all four sides by
    // that amount around the unchanged center.
    return inflate(getSize().scale(scale - 1));
  }
  
  public Rectangle inflate(Vector delta) {
    return new Rectangle(getTopLeft().minus(delta), getBottomRight().plus(delta));
  }
  
  public Rectangle inflate(double x, double y) {
    return inflate(new Point(x, y));
  }

  /**
   * Prints the top-left corner and the size, e.g. "{<topLeft>; <size>}".
   */
  public String toString() {
    return new StringBuilder("{").append(getTopLeft()).append("; ").append(getSize()).append("}").toString();
  }

  public Size getSize() {
    return new Size(getRight() - getLeft(), getBottom() - getTop());
  }

  /**
   * Floors the left and top edges and ceils the right and bottom edges, so the integer rectangle
   * covers the whole double one. Example: left 1.5 and right 3.2 give x 1 and width 3.
   */
  public java.awt.Rectangle toAwtCeil() {
    int left = MathUtils.floor(getLeft());
    int top = MathUtils.floor(getTop());
    int right = MathUtils.ceil(getRight());
    int bottom = MathUtils.ceil(getBottom());
    return new java.awt.Rectangle(left, top, right - left, bottom - top);
  }
  
  /**
   * Rounds width and height separately from left and top, so the right edge can differ from the
   * rounded right. Example: left 0.4 and width 0.4 give x 0 and width 0, although the right edge
   * 0.8 would round to 1.
   */
  public java.awt.Rectangle toAwtRound() {
    int left = MathUtils.round(getLeft());
    int top = MathUtils.round(getTop());
    int width = MathUtils.round(getWidth());
    int height = MathUtils.round(getHeight());
    return new java.awt.Rectangle(left, top, width, height);
  }
  
  /**
   * RoundRectangle2D expects the corner arc's full width and height, hence twice the radius.
   */
  public RoundRectangle2D.Double toAwtRound(double radius) {
    double left = Math.min(c1.getX(), c2.getX());
    double right = Math.max(c1.getX(), c2.getX());
    double top = Math.min(c1.getY(), c2.getY());
    double bottom = Math.max(c1.getY(), c2.getY());
    return new RoundRectangle2D.Double(left, top, right - left, bottom - top, radius * 2, radius * 2);
  } 
  
  /**
   * Midpoint of the stored corners, which is the same for either corner order.
   */
  public Point getCenter() {
    return new Point((c1.getX() + c2.getX()) / 2., (c1.getY() + c2.getY()) / 2.);
  }
  
  public double getCenterX() {
    return (c1.getX() + c2.getX()) / 2.;
  }
  
  public double getCenterY() {
    return (c1.getY() + c2.getY()) / 2.;
  }
  
  public Line getTopEdge() {
    return new Line(getTopLeft(), getTopRight());
  } 
  
  public Line getBottomEdge() {
    return new Line(getBottomLeft(), getBottomRight());
  }

  public Line getLeftEdge() {
    return new Line(getTopLeft(), getBottomLeft());
  }

  public Line getRightEdge() {
    return new Line(getTopRight(), getBottomRight());
  }
  
  public Point getTopPoint() {
    return new Point(getCenterX(), getTop());
  }

  public Point getBottomPoint() {
    return new Point(getCenterX(), getBottom());
  }

  public Point getLeftPoint() {
    return new Point(getLeft(), getCenterY());
  }

  public Point getRightPoint() {
    return new Point(getRight(), getCenterY());
  }

  /**
   * A vertical segment through the center x, from the top edge to the bottom edge.
   */
  public Line getXAxis() {
    double x = getCenter().getX();
    return new Line(new Point(x, getTop()), new Point(x, getBottom()));
  }
  
  /**
   * A horizontal segment through the center y, from the left edge to the right edge.
   */
  public Line getYAxis() {
    double y = getCenter().getY();
    return new Line(new Point(getLeft(), y), new Point(getRight(), y));
  }
  
  /**
   * Runs from bottom-left to top-right; getMinorDiagonal covers the other pair of corners.
   */
  public Line getDiagonal() {
    return new Line(getBottomLeft(), getTopRight());
  }
  
  public Line getMinorDiagonal() {
    return new Line(getTopLeft(), getBottomRight());
  }

  /**
   * Returns this rectangle itself for a null argument; otherwise returns the smallest rectangle
   * covering both normalized rectangles.
   */
  public Rectangle union(Rectangle rectangle) {
    if(rectangle == null) return this;
    double left = Math.min(c1.getX(), c2.getX());
    double right = Math.max(c1.getX(), c2.getX());
    double top = Math.min(c1.getY(), c2.getY());
    double bottom = Math.max(c1.getY(), c2.getY());
    double left2 = Math.min(rectangle.c1.getX(), rectangle.c2.getX());
    double right2 = Math.max(rectangle.c1.getX(), rectangle.c2.getX());
    double top2 = Math.min(rectangle.c1.getY(), rectangle.c2.getY());
    double bottom2 = Math.max(rectangle.c1.getY(), rectangle.c2.getY());
    
    double leftR = Math.min(left, left2);
    double rightR = Math.max(right, right2);
    double topR = Math.min(top, top2);
    double bottomR = Math.max(bottom, bottom2);
    return new Rectangle(new Point(leftR, topR), new Point(rightR, bottomR));
  }
  
  /**
   * Scales both corners, so the rectangle is scaled relative to the origin rather than its own
   * center.
   */
  public Rectangle scale(double scale) {
    return new Rectangle(c1.scale(scale), c2.scale(scale));
  }

  public Rectangle scale(double scaleX, double scaleY) {
    return new Rectangle(c1.scale(scaleX, scaleY), c2.scale(scaleX, scaleY));
  }

  public Rectangle scale(Size scale) {
    return new Rectangle(c1.scale(scale), c2.scale(scale));
  }

  /**
   * The result stores its top-left corner as c1 and its bottom-right corner as c2.
   */
  public Rectangle normalize() {
    double left = getLeft();
    double right = getRight();
    double top = getTop();
    double bottom = getBottom();
    return new Rectangle(left, top, right - left, bottom - top);
  }

  public double distance(Point point) {
    return distance(point, false);
  }
  
  /**
   * Without full, a point inside still gets its distance to the nearest of the four edges. With
   * full set, any contained point returns 0.
   */
  public double distance(Point point, boolean full) {
    if(full && contains(point)) return 0;
    else return Math.min(Math.min(getTopEdge().distance(point), getBottomEdge().distance(point)), Math.min(getLeftEdge().distance(point), getRightEdge().distance(point)));
  }

  /**
   * Zero-size rectangle at the origin.
   */
  public static final Rectangle EMPTY = new Rectangle(Point.ZERO, Size.ZERO); 
  
  /**
   * Writes four doubles in the order left, top, width, height; parse(InputStream) reads them back
   * in that order.
   */
  public void write(OutputStream stream) throws IOException {
    IOUtils.writeDouble(stream, getLeft());
    IOUtils.writeDouble(stream, getTop());
    IOUtils.writeDouble(stream, getWidth());
    IOUtils.writeDouble(stream, getHeight());
  }

  /**
   * With a null tagName, only the x, y, w and h attributes are written, into whatever element is
   * currently open.
   */
  public void write(XmlWriter writer, String tagName) {
    if(tagName != null) writer.writeStartElement(tagName);
    writer.writeAttributeString("x", Format.format(getLeft()));
    writer.writeAttributeString("y", Format.format(getTop()));
    writer.writeAttributeString("w", Format.format(getWidth()));
    writer.writeAttributeString("h", Format.format(getHeight()));
    if(tagName != null) writer.writeEndElement(tagName);
  }
  
  /**
   * A missing x, y, w or h attribute reaches Double.parseDouble as null and throws a
   * NullPointerException.
   */
  public static Rectangle parse(Attributes attributes) {
    return new Rectangle(Double.parseDouble(attributes.getValue("x")), 
                         Double.parseDouble(attributes.getValue("y")), 
                         Double.parseDouble(attributes.getValue("w")), 
                         Double.parseDouble(attributes.getValue("h"))); 
  }

  public static Rectangle parse(InputStream stream) throws IOException {
    return new Rectangle(IOUtils.readDouble(stream),
                         IOUtils.readDouble(stream),
                         IOUtils.readDouble(stream),
                         IOUtils.readDouble(stream)); 
  }

  /**
   * Null-tolerant union: returns the other rectangle when one is null, and null when both are
   * null.
   */
  public static Rectangle union(Rectangle r1, Rectangle r2) {
    if(r1 == null) return r2;
    if(r2 == null) return r1;
    return r1.union(r2);
  }
  
  /**
   * The gradient runs along the diagonal from top-left to bottom-right, with coordinates narrowed
   * to float as GradientPaint requires.
   */
  public GradientPaint createGradientPaint(Color c1, Color c2) {
    return new GradientPaint((float)getLeft(), (float)getTop(), c1, (float)getRight(), (float)getBottom(), c2);
  }

  public GradientPaint createVerticalGradientPaint(Color c1, Color c2) {
    return new GradientPaint((float)getLeft(), (float)getTop(), c1, (float)getLeft(), (float)getBottom(), c2);
  }

  public GradientPaint createHorizontalGradientPaint(Color c1, Color c2) {
    return new GradientPaint((float)getLeft(), (float)getTop(), c1, (float)getRight(), (float)getTop(), c2);
  }

  public double getArea() {
    return getWidth() * getHeight();
  }
  
  /**
   * Keeps the top-left corner and adds dx and dy to the width and height.
   */
  public Rectangle enlarge(double dx, double dy) {
    return new Rectangle(getTopLeft(), new Size(getWidth() + dx, getHeight() + dy));
  }

  public Rectangle move(Point offset) {
    return offset(offset);
  }

  public Rectangle move(Vector vector) {
    return new Rectangle(c1.plus(vector), c2.plus(vector));
  }

  /**
   * Goes through transform, so the result is the rotated canonical view rather than a Rectangle.
   * rotateRectangle keeps the type but only accepts rotations whose edges stay axis-parallel.
   */
  public IShape2D rotate(Point center, double angle) {
    AffineTransform t = AffineTransform.getRotateInstance(angle, center.getX(), center.getY());
    return transform(t);
  }
  
  public Rectangle rotateRectangle(Point center, double angle) {
    AffineTransform t = AffineTransform.getRotateInstance(angle, center.getX(), center.getY());
    return transformRectangle(t);
  }
  
  public Rectangle getBoundingRect(boolean ctrlPoints) {
    return this;
  }
  
  /**
   * Chains the left, bottom, swapped right and swapped top edges. Each edge then starts where the
   * previous one ended, tracing the border from the top-left corner down, across, up and back.
   */
  public CanonicalConnector toCannonicalView() {
    return new CompoundConnector(getLeftEdge(), getBottomEdge(), getRightEdge().swap(), getTopEdge().swap()).toCannonicalView();
  }
  
  /**
   * Maps relative coordinates to an absolute point, with (0,0) at the top-left corner and (1,1) at
   * the bottom-right corner. Example: for a 10 by 20 rectangle at the origin, (0.5,0.25) gives
   * (5,5).
   */
  public Point getPoint(Size relativePosition) {
    return new Point(getLeft() + getWidth() * relativePosition.getWidth(), getTop() + getHeight() * relativePosition.getHeight());
  }
  /**
   * Inverse of getPoint. A zero width or height divides by zero and yields an infinite or NaN
   * component.
   */
  public Size getPointPos(Point p) {
    return new Size((p.getX() - getLeft()) / getWidth(), (p.getY() - getTop()) / getHeight());
  }
  
  /**
   * Corners in border order, starting at the top-left; transformRectangle relies on each adjacent
   * pair sharing an edge.
   */
  public Point[] getPoints() {
    return new Point[] {getTopLeft(), getTopRight(), getBottomRight(), getBottomLeft()};
  }
  
  /**
   * Transforms the corners and checks that each of the first three consecutive pairs still shares
   * an x or y value within 1e-6, throwing otherwise. The bounding box of the transformed corners
   * is then returned. Example: a 90-degree rotation passes, while a 45-degree one throws.
   */
  public Rectangle transformRectangle(AffineTransform t) {
    Point[] tPoints = Point.transform(getPoints(), t);
    for(int i = 0; i < 3; i++) {
      if(!onLine(tPoints[i], tPoints[i + 1])) throw new IllegalArgumentException("result of transformation is not a Rectangle");
    }
    Rectangle transformed = new Rectangle(tPoints);
    return transformed;
  }
  
  public IShape2D transform(AffineTransform t) {
    return toCannonicalView().transform(t);
  }
  
  /**
   * True when the two points differ by less than 1e-6 in x or in y, i.e. they lie on a common
   * axis-parallel line.
   */
  private boolean onLine(Point p1, Point p2) {
    Vector vec = p1.diff(p2);
    if( !(Math.abs(vec.getDx()) < 1e-6) 
     && !(Math.abs(vec.getDy()) < 1e-6) 
    ) return false;
    return true;
  }
  
  public PolyLine polygon(int n) {
    return polygon(n, 0);
  }
  
  /**
   * Places n points at angles delta times (i + shift), scales each by half the size and adds it to
   * the center. shift is a fraction of the angle step; for example, n 4 with shift 0 uses angles
   * 0, π/2, π and 3π/2.
   */
  public PolyLine polygon(int n, double shift) {
    ArrayList<Point> points = new ArrayList<Point>();
    Point c = getCenter();
    Size s = getSize().scale(0.5);
    double delta = 2 * Math.PI / n;
    for(int i = 0; i < n; i++) {
      points.add(c.plus(new Point(delta * (i + shift)).scale(s)));
    }
    return new PolyLine(true, points.toArray(new Point[points.size()]));
  }
  
  /**
   * Alternates an outer point at step i with an inner point half a step later, additionally scaled
   * by level, for 2n points in total.
   */
  public PolyLine star(int n, double level, double shift) {
    ArrayList<Point> points = new ArrayList<Point>();
    Point c = getCenter();
    Size s = getSize().scale(0.5);
    double delta = 2 * Math.PI / n;
    for(int i = 0; i < n; i++) {
      points.add(c.plus(new Point(delta * (i + shift)).scale(s)));
      points.add(c.plus(new Point(delta * (i + 0.5 + shift)).scale(s).scale(level)));
    }
    return new PolyLine(true, points.toArray(new Point[points.size()]));
  }
  
  /**
   * Returns n spokes from the center to the same outer points that polygon(n, shift) uses.
   */
  public CompoundShape asterisk(int n, double shift) {
    CompoundShape shape = new CompoundShape();
    Point c = getCenter();
    Size s = getSize().scale(0.5);
    double delta = 2 * Math.PI / n;
    for(int i = 0; i < n; i++) {
      shape.add(new Line(c, c.plus(new Point(delta * (i + shift)).scale(s))));
    }
    return shape;
  }
}
