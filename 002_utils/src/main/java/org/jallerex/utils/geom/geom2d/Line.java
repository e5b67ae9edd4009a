/*
 * Segment between p1 and p2, with parameter t running from 0 at p1 to 1 at p2. It supports
 * point-to-segment distance through a rotated coordinate frame and segment/segment intersection
 * solved for both parameters. Transforms return new Lines instead of changing this one.
 * Conversions run to and from implicit coefficients a*x+b*y+c=0.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Triedy reprezentuje usecku
 */
public class Line implements IShape2D, IConnectorShape {
	private Point p1;
	private Point p2;

	public Line(Point p1, Point p2) {
		set(p1, p2);
	}
	private void set(Point p1, Point p2) {
		this.p1 = p1;
		this.p2 = p2;
	}
	public Line(double x1, double y1, double x2, double y2) {
		set(new Point(x1,y1), new Point(x2,y2));
	}
	// line given by the coefficients of a*x + b*y + c = 0
	public Line(double a, double b, double c) {
		// Solves for two points on the line, dividing by the larger coefficient. Example: a=1,
		// b=2, c=-4 has |b|>|a|, so the points are (0,2) and (1,1.5).
		if (Math.abs(b)>Math.abs(a)) {
			set(0,-c/b,1,-(a+c)/b);
		} else {
			set(-c/a, 0, -(b+c)/a, 1);
		}
	}
	private void set(double x1, double y1, double x2, double y2) {
		set(new Point(x1,y1), new Point(x2,y2));
	}
	public Point getP1() {
		return p1;
	}

	public Point getP2() {
		return p2;
	}
	public double dx() { return p2.getX()-p1.getX(); }
	public double dy() { return p2.getY()-p1.getY(); }
	public double length() {
		double dx = dx();
		double dy = dy();
		return Math.sqrt(dx*dx+dy*dy);
	}

	public double angle() { return Math.atan2(dy(), dx()); }
	/**
	 * Returns point t between p1(0) and p2(1)
	 * @param position
	 * @return
	 */
	@Override
	public Point getPoint(double position) {
		// t is not clamped, so values outside [0,1] extrapolate beyond the endpoints.
		return new Point(p1.getX()+dx()*position, p1.getY()+dy()*position);
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(p1).append("; ").append(p2).append("]").toString();
	}

	/**
	 * Vrati objekt, otoceny o uhol, this.p2 je rotacny stred
	 * @param angle
	 * @return
	 */
	public Line rotateBySecond(double angle) {
		// angle()+π is the direction from p2 to p1; adding the rotation and stepping the original
		// length from p2 gives the new p1.
		angle+=angle()+Math.PI;
		double length = length();
		return new Line(p2.plus(new Point(length*Math.cos(angle),length*Math.sin(angle))),p2);
	}

	public Line move(Point delta) {
		return new Line(p1.plus(delta), p2.plus(delta));
	}

	@Override
	public Shape toAwt() { return new Line2D.Double(p1.toAwt(),p2.toAwt()); }

	public Shape toAwtRound() { return new Line2D.Double(p1.toAwtRound(),p2.toAwtRound()); }

	public Line deflate(double delta) {
		// Example: length 10 and delta 2 give t 0.2 and 0.8. When the shrink would pass the
		// midpoint (t above 0.5), the result is null. A negative delta extends the line, which is
		// how inflate works.
		double deltaNormalized = delta/length();
		if (deltaNormalized>0.5) {
			return null;
		}

		return new Line (getPoint(deltaNormalized), getPoint(1-deltaNormalized));
	}

	public Line inflate(double delta) {
		return deflate(-delta);
	}

	@Override
	public Line scale(double scale) {
		return new Line (p1.scale(scale), p2.scale(scale));
	}

	@Override
	public Line scale(Size scale) {
		return new Line (p1.scale(scale), p2.scale(scale));
	}



	@Override
	public Distance conDistance(Point point) {
		return distance(point, false);
	}
	@Override
	public double distance(Point point) {
		return conDistance(point).getDistance();
	}

	public Distance distance(Point point, boolean allowOutside) {
		// A zero-length segment gives the distance to p1 and a fixed position of 0.5.
		if (p1.equals(p2)) {
			return new Distance(new Line(p1, point).length(), 0.5);
		}
		double l1 = length(), l2;
		double a1 = angle();
		double px = point.getX()-p1.getX();
		double py = point.getY()-p1.getY();
		l2 = Math.sqrt(px*px+py*py);
		// Rotates the offset from p1 into the line's frame, so px runs along the line and py
		// across it; offsets of 1E-6 or less are left unrotated.
		if (l2 > 1E-6) {
			double a2 = Math.atan2(py, px)-a1;
			px = l2*Math.cos(a2);
			py = l2*Math.sin(a2);
		}
		// The distance is perpendicular to the infinite line, and the position may fall outside
		// [0,1].
		if (allowOutside) {
			return new Distance(Math.abs(py), px/l1);
		}
		// Projections before p1 or beyond p2 use the endpoint distance. Example: p1=(0,0),
		// p2=(10,0) and point (5,3) give px=5 and py=3, so the result is Distance(3, 0.5).
		if (px<0) {
			return new Distance(new Line(p1, point).length(), 0.0);
		}
		if (px>l1) {
			return new Distance(new Line(p2, point).length(), 1.0);
		}
		return new Distance(Math.abs(py), px/l1);
	}

	@Override
	public Rectangle getBoundingRect(boolean ctrlPoints) {
		return new Rectangle(p1, p2).normalize();
	}

	public Point[] intersection(double[] t) {
		Point[] points = new Point[t.length];
		for (int i = 0; i < t.length; i++) {
			points[i] = getPoint(t[i]);
		}
		return points;
	}

	/**
	 * Metoda vracia miesto priesecnika na prvej usecke
	 * @param line
	 * @return
	 */
	public Point lineIntersection(Line line) {
		return lineIntersection(line, false);
	}
	/**
	 * Metoda vracia miesto priesecnika na prvej usecke, ak sa moze nachadzat mimo usecky
	 * @param line
	 * @return
	 */
	public Point lineIntersection(Line line, boolean allowOutside) {
		double[] pq = lineIntersectionT(line, allowOutside);
		return pq != null ? getPoint(pq[0]): null;
	}

	/**
	 * Metoda vracia [p, q], kde p je parameter priesecnika na prvej usecke, q
	 * - druhej. Ak je prienik, vracia vzdy dva korene.
	 * @param line
	 * @return
	 */
	public double[] lineIntersectionT(Line line) {
		return lineIntersectionT(line, false);
	}
	public double[][] lineBezierIntersectionT(Bezier bezier) {
		// The Bezier method returns [bezier t, line t] pairs; swapping puts this line's parameter
		// first.
		double[][] list = bezier.bezierLineIntersectionT(this);
		for (double[] i : list) {
			double a = i[0];
			i[0] = i[1];
			i[1] = a;
		}
		return list;

	}
	/**
	 * Metoda vracia [p, q], kde p je parameter priesecnika na prvej usecke, q
	 * - druhej. Ak je prienik, vracia vzdy dva korene.
	 * @param line
	 * @param allowOutside
	 * @return
	 */
	public double[] lineIntersectionT(Line line, boolean allowOutside) {
		if (this == null || line == null) {
			return null;
		}
		double X1A, Y1A, X2A, Y2A, X1D, Y1D, X2D, Y2D, D, p, q;
		X1D = getP2().getX()-getP1().getX();
		Y1D = getP2().getY()-getP1().getY();
		// For steep lines, x and y are swapped so that X1D is the larger component, because p is
		// later divided by X1D.
		if (Math.abs(Y1D) > Math.abs(X1D)) {
			X1A = getP1().getY();
			Y1A = getP1().getX();
			X2A = line.getP1().getY();
			Y2A = line.getP1().getX();
			X1D = getP2().getY()-getP1().getY();
			Y1D = getP2().getX()-getP1().getX();
			X2D = line.getP2().getY()-line.getP1().getY();
			Y2D = line.getP2().getX()-line.getP1().getX();
		} else {
			X1A = getP1().getX();
			Y1A = getP1().getY();
			X2A = line.getP1().getX();
			Y2A = line.getP1().getY();
			X2D = line.getP2().getX()-line.getP1().getX();
			Y2D = line.getP2().getY()-line.getP1().getY();
		}
		if (Math.abs(X1D) == 0) {
			return null;
		}
		// D is the cross product of the two directions; near zero means the lines are parallel,
		// and the result is null.
		D = (X1D*Y2D-X2D*Y1D);
		if (Math.abs(D) < 1E-6) {
			return null;
		}
		// Example: this line (0,0)-(2,0) and the other (1,-1)-(1,1) give D=4, q=(2*1)/4=0.5 and
		// then p=(1+0)/2=0.5.
		q = (X1D*(Y1A-Y2A) + Y1D*(X2A-X1A))/D;
		if (!allowOutside) {
			if (!inRange(q)) {
				return null;
			}
		}

		p = (X2A-X1A + q*X2D)/X1D;
		if (!allowOutside) {
			if (!inRange(p)) {
				return null;
			}
		}
		return new double[] {p, q};
	}

	/**
	 * Both ends are inclusive, so an intersection exactly at an endpoint counts.
	 */
	private boolean inRange(double p) {
		return p>=0 && p<=1;
	}

	@Override
	public Line rotate(Point center, double angle) {
		return new Line(p1.rotate(center, angle), p2.rotate(center, angle));
	}
	@Override
	public double getTangentAngle(double t) {
		// A straight segment has the same tangent everywhere, so t is ignored.
		return angle();
	}
	@Override
	public Vector getTangent(double t) {
		return getVector();
	}

	public Vector getVector() {
		return new Vector(p2.getX()-p1.getX(), p2.getY()-p1.getY());
	}

	/**
	 * Vrati podusecku usecky
	 * @param t0
	 * @param t1
	 * @return
	 */
	@Override
	public Line getSubsegment(double t0, double t1) {
		return new Line(getPoint(t0), getPoint(t1));
	}

	public Line swap() {
		return new Line(p2, p1);
	}
	@Override
	public CanonicalConnector toCannonicalView() {
		return new CanonicalConnector(this);
	}
	@Override
	public double[] pointsOfDistance(double t, double dist) {
		double t1;
		double t2;
		// The distance is converted to parameter units. Example: length 10, t=0.5 and dist=2 give
		// {0.7, 0.3}.
		double ndist = dist/length();
		t1 = t+ndist;
		t2 = t-ndist;
		if (inRange(t1) && inRange(t2))
		{
			return new double[] {t1,t2};
		}
		if (inRange(t1))
		{
			return new double[] {t1};
		}
		if (inRange(t2))
		{
			return new double[] {t2};
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see org.jallerex.utils.geom.geom2d.IConnectorShape#transform(java.awt.geom.AffineTransform)
	 */
	@Override
	public Line transform(AffineTransform t) {
		return new Line(p1.transform(t), p2.transform(t));
	}

	@Override
	public Line clone() {
		try {
			// Object.clone is shallow, so the copy shares the p1 and p2 references.
			return (Line) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
	public double[] getCoeffs() {
		Vector v = getVector();
		// The result is the inverse of the three-coefficient constructor: a=dy, b=-dx,
		// c=y1*dx-x1*dy, which makes a*x1+b*y1+c equal 0 at p1.
		return new double[] {v.getDy(),-v.getDx(), (p1.getY()*v.getDx()-p1.getX()*v.getDy())};
	}
	public double getParameter(Point point) {
		Vector v = getVector();
		// The method divides by the larger direction component to avoid a near-zero divisor. It
		// assumes the point lies on the line, since only one coordinate is used.
		if (Math.abs(v.getDx())>Math.abs(v.getDy())) {
			return (point.getX()-p1.getX())/v.getDx();
		}
		else {
			return (point.getY()-p1.getY())/v.getDy();
		}
	}



}
