/*
 * Represents an elliptical arc as a center, x/y radii, a start angle and a signed extent in
 * radians. Angles are measured with y negated (atan2(-dy, dx)), so positive angles turn
 * counterclockwise on a y-down screen. An arc is built directly or through three points, in which
 * case the center comes from a 2x2 linear solve. Scaling, moving, reversing and circular rotation
 * return new Arcs. Distance, point, tangent, bounds, subsegment and affine queries go through
 * toCannonicalView, which approximates the arc with cubic Bezier segments of at most a quarter
 * turn each.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;

import org.jallerex.utils.lang.NotImplementedException;
import org.jallerex.utils.lang.SingularityException;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.math.SleSolver;

public class Arc implements IConnectorShape {
    private Point center;
    private Size radii;
    private double angleFrom;
    private double extent;
    
    /**
     * Quarter-turn constant used only to derive cv and QUADRANT1 below.
     */
    private static final double ANGLE = Math.PI/4;

    public Arc(Point center, double radius, double angleFrom, double extent) {
	this(center, new Size(radius, radius), angleFrom, extent);
    }
    /**
     * angleFrom is normalized into [-π, π] (for example 3π/2 becomes -π/2), but extent is kept as
     * given and may exceed 2π in magnitude. containsAngle depends on this range for angleFrom.
     */
    public Arc(Point center, Size radii, double angleFrom, double extent) {
	this.center = center;
	this.radii = radii;
	this.extent = extent;
	while(angleFrom > Math.PI)
	    angleFrom -= Math.PI*2;
	while(angleFrom < -Math.PI)
	    angleFrom += Math.PI*2;
	this.angleFrom = angleFrom;
    }
    /**
     * The radius is the center's distance to from. extent starts as angleTo - angleFrom; if mid is
     * outside that sweep, it wraps by 2π the other way. For example, from at angle 0, to at π/2
     * and mid at -π/2 first gives an extent of π/2, which misses mid, so the extent becomes -3π/2.
     * angleFrom and extent must be assigned before containsAngle is called, because it reads both
     * fields.
     */
    public Arc(Point from, Point mid, Point to) {
	this.center = calculateCenter(from, mid, to);
	if (this.center == null)
	    throw new IllegalArgumentException("linear points");
	Line lFrom = new Line(center, from);
	Line lTo = new Line(center, to);
	Line lMid = new Line(center, mid);
	radii = new Size(lFrom.length(), lFrom.length());
	double angleFrom = Math.atan2(-lFrom.dy(), lFrom.dx());
	this.angleFrom = angleFrom;
	double angleTo = Math.atan2(-lTo.dy(), lTo.dx());
	double angleMid = Math.atan2(-lMid.dy(), lMid.dx());
	extent = angleTo - angleFrom;
	if (!containsAngle(angleMid))
	    if (extent < 0)
		extent = extent + Math.PI*2;
	    else
		extent = extent - Math.PI*2;
    }
    
    /** Center of the circle through three points, or null if the points are collinear */
    private Point calculateCenter(Point p1, Point p2, Point p3) {
	// Equating the squared distances from the center to p1 and p2, then to p1 and p3, gives two
	// linear equations with coefficients 2(p1 - pk) and right sides |p1|² - |pk|². X1, Y1, R1 and
	// X2, Y2, R2 hold those terms.
	double X1 = 2*(p1.getX() - p2.getX());
	double Y1 = 2*(p1.getY() - p2.getY());
	
	double R1 = p1.getX()*p1.getX() - p2.getX()*p2.getX() + p1.getY()*p1.getY() - p2.getY()*p2.getY();
	
	double X2 = 2*(p1.getX() - p3.getX());
	double Y2 = 2*(p1.getY() - p3.getY());

	double R2 = p1.getX()*p1.getX() - p3.getX()*p3.getX() + p1.getY()*p1.getY() - p3.getY()*p3.getY();
	
	try {
	    double[] center = new SleSolver(new double[][] {
		    {X1, X2},
		    {Y1, Y2}
	    }, new double[] {
		    R1, R2
	    }).solve();
	    return new Point(center[0], center[1]);
	} catch (SingularityException e) {
	    return null;
	}
    }

    /**
     * Arc2D takes the bounding box of the full ellipse and angles in degrees. Its angles also run
     * counterclockwise on screen, matching the negated-y convention used here.
     */
    public Shape toAwt() {
	return new Arc2D.Double(
		center.getX()-radii.getWidth(),
		center.getY()-radii.getHeight(),
		2*radii.getWidth(), 2*radii.getHeight(),
		angleFrom*180/Math.PI, extent*180/Math.PI, Arc2D.OPEN);
    }

    public Ellipse getEllipse() {
	return new Ellipse(center, radii);
    }

    public final double getAngleFrom() {
	return angleFrom;
    }

    public final double getExtent() {
 	return extent;
    }

    public final Point getCenter() {
	return center;
    }
    
    /**
     * Because angleFrom lies in [-π, π] but the extent can push [low, high] past π or below -π,
     * the angle is also tried shifted by ±2π. For example, a start of 3π/4 with an extent of π/2
     * gives high = 5π/4, and the angle -3π/4 matches as -3π/4 + 2π = 5π/4.
     */
    public boolean containsAngle(double angle) {
	double low, high;
	if (extent > 0) {
	    low = angleFrom;
	    high = angleFrom + extent;
	} else {
	    low = angleFrom + extent;
	    high = angleFrom;
	}
	
	if (low <= angle && angle <= high)
	    return true;
	if (high > Math.PI)
	    if (low <= angle + Math.PI*2 && (angle + Math.PI*2) <= high)
		return true;
	    else
		return false;
	if (low < -Math.PI)
	    if (low <= angle - Math.PI*2 && (angle - Math.PI*2) <= high)
		return true;
	    else
		return false;
	return false;
    }

    public Arc scale(double scale) {
	return new Arc(center.scale(scale), radii.scale(scale), angleFrom, extent);
    }
    /**
     * A negative width mirrors the arc across a vertical axis, mapping the start θ to π - θ and
     * reversing the direction, so the extent is negated. A negative height maps θ to -θ and also
     * negates the extent. The radii use the absolute scale, so they stay positive.
     */
    public Arc scale(Size scale) {
	double angleFrom = this.angleFrom;
	double extent = this.extent;
	if (scale.getWidth() < 0) {
	    if (angleFrom < Math.PI)
		angleFrom = Math.PI - angleFrom;
	    else
		angleFrom = 3 * Math.PI - angleFrom;
	    extent = -extent;
	}
	if (scale.getHeight() < 0) {
	    angleFrom = -angleFrom;
	    extent = -extent;
	}
	return new Arc(center.scale(scale), radii.scale(scale.abs()), angleFrom, extent);
    }

    public Arc move(Point offset) {
	return new Arc(center.plus(offset), radii, angleFrom, extent);
    }

    /**
     * Only an arc with equal radii keeps its shape under rotation, so only then is a new Arc
     * returned. Other arcs are rotated as their Bezier approximation.
     */
    public IConnectorShape rotate(Point center, double angle) {
	if (radii.getWidth() != radii.getHeight())
	    return toCannonicalView().rotate(center, angle);
	return new Arc(this.center.rotate(center, angle), radii, angleFrom - angle, extent);
    }

    public Distance conDistance(Point point) {
	return toCannonicalView().conDistance(point);
    }

    public double distance(Point point) {
	return conDistance(point).getDistance();
    }

    public Point getPoint(double t) {
	return toCannonicalView().getPoint(t);
    }

    /**
     * ctrlPoints is not passed on; the Bezier bounds are always computed with false.
     */
    public Rectangle getBoundingRect(boolean ctrlPoints) {
	return toCannonicalView().getBoundingRect(false);
    }

    public double getTangentAngle(double t) {
	throw new NotImplementedException();
    }

    public IConnectorShape getSubsegment(double t0, double t1) {
	return toCannonicalView().getSubsegment(t0, t1);
    }

    public Vector getTangent(double t) {
	return toCannonicalView().getTangent(t);
    }
    /**
     * These constants give cv, the control-point distance of a cubic Bezier quarter arc on the
     * unit circle, which evaluates to about 0.5523. QUADRANT1 uses it for the arc from (1,0) to
     * (0,1).
     */
    private static final double ONE_MINUS_COS = 1-Math.cos(ANGLE);
    private static final double TAN_ANGLE = Math.tan(ANGLE);
    private static final double DENOMINATOR = Math.sqrt(1 + TAN_ANGLE*TAN_ANGLE) - 1 + ONE_MINUS_COS;
    public static final double cv = 4./3 * ONE_MINUS_COS * TAN_ANGLE / DENOMINATOR;
    public static final Bezier QUADRANT1 = new Bezier(new Point(1, 0), new Point(1, cv), new Point(cv, 1), new Point(0, 1));
    
    /** Control point distance of a cubic Bezier approximating a unit arc of the given angle */
    private static double btan(double increment) {
	// Halving the angle lets the formula give the control distance for the whole segment. For a
	// quarter turn (π/2), it gives 4/3·sin(π/4)/(1+cos(π/4)) ≈ 0.5523, the same as cv.
	increment /= 2;
	return 4./3 * Math.sin(increment) / (1 + Math.cos(increment));
    }

    public CanonicalConnector toCannonicalView() {
	CompoundConnector con = new CompoundConnector();
	double from = angleFrom;
	double aextent = Math.abs(extent);
	// At least one segment is used, even for a zero extent. For example, an extent of 3π/4 gives
	// ceil(1.5) = 2 segments of 3π/8 each.
	int segments = Math.max(1, MathUtils.ceil(aextent / (Math.PI/2)));
	double increment = extent / segments;
	double cv = btan(increment);
	for (int i = 0; i < segments; i++) {
            double angle = from + increment * i;
            double nextAngle = angle + increment;
            // Segment endpoints are taken on the unit circle with y flipped to the screen
            // convention. The control points are pushed along the tangents by cv, and the result
            // is then stretched by radii and moved to center.
            Point ps = new Point(angle).scale(1, -1);
            Point pe = new Point(nextAngle).scale(1, -1);
            Bezier b = new Bezier(ps, ps.plus(ps.rotate90(-1).scale(cv)), pe.plus(pe.rotate90(1).scale(cv)), pe).scale(radii).move(center);
            con.add(b);
	}
	return con.toCannonicalView();
    }

    /**
     * The reversed arc starts where this one ends and sweeps back by the same amount. The
     * constructor renormalizes the new start angle into [-π, π].
     */
    public Arc reverse() {
	return new Arc(center, radii, angleFrom + extent, -extent);
    }

    public double[] pointsOfDistance(double t, double dist) {
	return CanonicalConnector.pointsOfDistance(this, t, dist);
    }

    public IConnectorShape transform(AffineTransform t) {
	return toCannonicalView().transform(t);
    }

    /**
     * Object.clone copies the fields by reference, so the clone shares center and radii with this
     * arc.
     */
    @Override
    public Arc clone() {
	try {
	    return (Arc) super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }
}
