/*
 * Models a quadratic Bézier curve from p1 to p2 with control point c and answers connector-shape
 * queries for it. Points, tangents, extremes and bounds are evaluated straight from the Bernstein
 * form, while distance and the canonical view go through the equivalent cubic produced by
 * toBezier. Line intersections solve a quadratic in the curve parameter. Quad–quad intersections
 * recursively halve parameter ranges with the inner QuadSegment, pruning pairs whose control-point
 * hulls cannot meet, until the pieces are short enough to treat as straight lines. Move, scale and
 * transform return new instances rather than changing fields.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.jallerex.utils.lang.NotImplementedException;
import org.jallerex.utils.math.CubicSolver;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.math.QeSolver;

public class Quad implements IConnectorShape
{

    private Point p1;

    private Point c;

    private Point p2;

    /**
     * Takes the first three points in order as start, control and end; extra points are ignored,
     * and fewer than three throws ArrayIndexOutOfBoundsException.
     */
    public Quad(Point... pp)
    {
        p1 = pp[0];
        c = pp[1];
        p2 = pp[2];
    }

    public Quad(Point p1, Vector t1, Vector t2, Point p2)
    {
        this.p1 = p1;
        // The control point is where the ray from p1 along t1 meets the line through p2 along t2,
        // so the curve leaves p1 in direction t1 and arrives at p2 in direction t2.
        c = new Line(p1, p1.plus(t1)).lineIntersection(new Line(p2, p2.minus(t2)), true);
        // With no intersection, such as parallel tangents, the midpoint of p1–p2 is used, which
        // makes the curve a straight segment.
        if (c == null)
        {
            c = new Line(p1, p2).getPoint(0.5);
        }
        this.p2 = p2;
    }

    public Quad move(Point delta)
    {
        return new Quad(p1.plus(delta), c.plus(delta), p2.plus(delta));
    }

    public Shape toAwt()
    {
        return new QuadCurve2D.Double(p1.getX(), p1.getY(), c.getX(), c.getY(), p2.getX(), p2
            .getY());
    }

    public Quad scale(double scale)
    {
        return new Quad(p1.scale(scale), c.scale(scale), p2.scale(scale));
    }

    public Quad scale(Size scale)
    {
        return new Quad(p1.scale(scale), c.scale(scale), p2.scale(scale));
    }

    public Point getPoint(double q)
    {
        // Evaluates B(q) = (1-q)²·p1 + 2(1-q)q·c + q²·p2; q = 0 gives p1 and q = 1 gives p2.
        return p1.scale(MathUtils.sqr(1 - q)).plus(c.scale(2 * (1 - q) * q)).plus(p2.scale(MathUtils.sqr(q)));
    }

    public Point[] getXExtremes()
    {
        // x'(t)/2 = (p1-2c+p2)t + (c-p1), so the stationary t is 2(p1-c)/d. Example: x values 0,
        // 10, 0 give d = -40 and t = 0.5, with the extreme at x = 5.
        double d = 2 * p1.getX() - 4 * c.getX() + 2 * p2.getX();
        // A near-zero d means x is linear in t and has no interior extreme.
        if (Math.abs(d) < 1e-14)
        {
            return new Point[] {};
        }
        double d1 = 2 * (p1.getX() - c.getX()) / d;
        // Only extremes strictly inside the curve are kept, because the endpoints are added
        // separately by getBoundingRect.
        return 0 < d1 && d1 < 1 ? new Point[] {getPoint(d1)} : new Point[] {};
    }

    public Point[] getYExtremes()
    {
        double d = 2 * p1.getY() - 4 * c.getY() + 2 * p2.getY();
        if (Math.abs(d) < 1e-14)
        {
            return new Point[] {};
        }
        double d1 = 2 * (p1.getY() - c.getY()) / d;
        return 0 < d1 && d1 < 1 ? new Point[] {getPoint(d1)} : new Point[] {};
    }

    public Rectangle getBoundingRect(boolean controlPoints)
    {
        ArrayList<Point> l = new ArrayList<Point>();
        l.add(p1);
        l.add(p2);
        // The control point lies off the curve, so it widens the rectangle to the hull box when
        // requested.
        if (controlPoints)
        {
            l.add(c);
        }
        l.addAll(Arrays.asList(getXExtremes()));
        l.addAll(Arrays.asList(getYExtremes()));
        return new Rectangle(l.toArray(new Point[l.size()]));
    }

    public double getTangentAngle(double q)
    {
        return getTangent(q).angle();
    }

    public IConnectorShape rotate(Point center, double angle)
    {
        throw new NotImplementedException();
    }

    public Distance conDistance(Point point)
    {
        return toBezier().conDistance(point);
    }

    public IConnectorShape getSubsegment(double q1, double q2)
    {
        // A subcurve over [q1, q2] has its control point at B(q1) + (q2-q1)/2·B'(q1). This follows
        // from reparameterising the quadratic onto [0, 1].
        double m = (q2 - q1) / 2;
        Point p = getPoint(q1);
        return new Quad(p, p.plus(getTangent(q1).scale(m)), getPoint(q2));
    }

    public Vector getTangent(double q)
    {
        // Half of the derivative component, (p1-2c+p2)q + (c-p1); scaling by 2 below gives B'(q),
        // which equals 2(c-p1) at q = 0 and 2(p2-c) at q = 1.
        double dx = q * (p1.getX() - 2 * c.getX() + p2.getX()) - p1.getX() + c.getX();
        double dy = q * (p1.getY() - 2 * c.getY() + p2.getY()) - p1.getY() + c.getY();
        return new Vector(dx, dy).scale(2);
    }

    public CanonicalConnector toCannonicalView()
    {
        return toBezier().toCannonicalView();
    }

    public Point[] getPoints()
    {
        return new Point[] {p1, c, p2};
    }

    public Bezier toBezier()
    {
        // Degree elevation places the cubic control points at p1 + 2(c-p1)/3 and p2 - 2(p2-c)/3,
        // which traces exactly the same curve.
        return new Bezier(p1, p1.plus(getTangent(0).scale(1d / 3)), p2.minus(getTangent(1)
            .scale(1d / 3)), p2);
    }

    public double[] pointsOfDistance(double p1, double distance)
    {
        return CanonicalConnector.pointsOfDistance(this, p1, distance);
    }

    public Quad transform(AffineTransform transform)
    {
        return new Quad(p1.transform(transform), c.transform(transform), p2.transform(transform));
    }

    /**
     * @return the p1
     */
    public Point getP1()
    {
        return p1;
    }

    /**
     * @return the p2
     */
    public Point getP2()
    {
        return p2;
    }

    /**
     * @return the c
     */
    public Point getC()
    {
        return c;
    }

    @Override
    public Quad clone()
    {
        try
        {
            // Object.clone copies the three point references, so the clone shares the Point
            // objects with this curve.
            return (Quad) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // impossible
            throw new InternalError();
        }
    }

    /**
     * @see org.jallerex.utils.geom.geom2d.IConnectorShape#distance(org.jallerex.utils.geom.geom2d.Point)
     */
    public double distance(Point p)
    {
        // Endpoints cover the case where the nearest point is at t = 0 or t = 1, which the
        // perpendicular condition may not find.
        double dist = Math.min(p.distance(p1), p.distance(p2)); // endpoints
        for (double x : getPerpPoints(p))
        {
            // Cubic roots outside [0, 1] describe the curve's extension and are discarded.
            if (x >= 0 && x <= 1)
            {
                dist = Math.min(dist, p.distance(getPoint(x)));
            }
        }
        return dist;
    }

    // parameters t where (B(t) - p) is perpendicular to the tangent B'(t)
    private double[] getPerpPoints(Point p)
    {
        // The a and c terms are the x and y components of B(t) - p as quadratics in t, and the b
        // and d terms are those of B'(t)/2 as linear terms.
        double a5 = p1.getX() - 2 * c.getX() + p2.getX(), a4 = 2 * c.getX() - 2 * p1.getX(), a3 =
            p1.getX() - p.getX();
        double b5 = p1.getX() - 2 * c.getX() + p2.getX(), b4 = c.getX() - p1.getX();
        double c5 = p1.getY() - 2 * c.getY() + p2.getY(), c4 = 2 * c.getY() - 2 * p1.getY(), c3 =
            p1.getY() - p.getY();
        double d5 = p1.getY() - 2 * c.getY() + p2.getY(), d4 = c.getY() - p1.getY();
        // Their dot product gives cubic coefficients a·t³ + b·t² + cc·t + d, whose roots are the
        // candidate closest-point parameters.
        double a = a5 * b5 + c5 * d5, b = a4 * b5 + a5 * b4 + c4 * d5 + c5 * d4, cc =
            a3 * b5 + a4 * b4 + c3 * d5 + c4 * d4, d = a3 * b4 + c3 * d4;
        CubicSolver s = new CubicSolver(a, b, cc, d);
        return s.solve();
    }

    public double[][] quadLineIntersectionT(Line line)
    {
        double b[] = line.getCoeffs();
        // The code substitutes B(t) into b[0]·x + b[1]·y + b[2], which yields a quadratic in t
        // with coefficients a, t2 and t3.
        double a =
            b[0] * (p1.getX() - 2 * c.getX() + p2.getX()) + b[1]
                * (p1.getY() - 2 * c.getY() + p2.getY());
        double t2 = b[0] * (2 * c.getX() - 2 * p1.getX()) + b[1] * (2 * c.getY() - 2 * p1.getY());
        double t3 = b[0] * p1.getX() + b[1] * p1.getY() + b[2];
        QeSolver sol =
            new QeSolver(a, t2, t3);
        ArrayList<double[]> points = new ArrayList<double[]>();
        for (double d : sol.solve())
        {
            if (d < 0 || d > 1)
            {
                continue;
            }
            // A root within the curve still needs its point to lie inside the line's own parameter
            // range [0, 1], so roots on the infinite extension are dropped.
            double lp = line.getParameter(getPoint(d));
            if (lp < 0 || lp > 1)
            {
                continue;
            }
            // Each result is a pair of {curve parameter, line parameter}.
            points.add(new double[] {d, lp});
        }
        return points.toArray(new double[points.size()][]);
    }

    public class QuadSegment
    {

        private double from;

        private double to;

        private double length;

        /**
         * Caches the hull because the recursion tests a segment against several others.
         */
        private PolyLine hull;

        public QuadSegment(double a, double b)
        {
            this.from = a;
            this.to = b;
        }

        /**
         * @return the from
         */
        public double getFrom()
        {
            return from;
        }

        /**
         * @return the to
         */
        public double getTo()
        {
            return to;
        }

        public double getMid()
        {
            return (from + to) / 2;
        }

        public QuadSegment firstChild()
        {
            return new QuadSegment(from, getMid());
        }

        public QuadSegment secondChild()
        {
            return new QuadSegment(getMid(), to);
        }

        /**
         * A quadratic Bézier lies inside the convex hull of its control points, so the distance
         * from p to that hull never exceeds the true distance.
         */
        public double getLowerEstimate(Point p)
        {
            return convexHull().distance(p, true).getDistance();
        }

        public PolyLine convexHull()
        {
            if (hull == null)
            {
                // The hull comes from the three control points of this parameter range taken as a
                // standalone subcurve.
                hull = new PolyLine(true, Utils2D.convexHull(getSegment().getPoints()));
            }
            return hull;
        }

        /**
         * @return the quad
         */
        public Quad getQuad()
        {
            return Quad.this;
        }

        public Quad getSegment()
        {
            // getSubsegment runs on the outer Quad that created this segment. A segment built with
            // that.new therefore evaluates the other curve.
            return (Quad) Quad.this.getSubsegment(from, to);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return from + " - " + to;
        }

        public double getLength()
        {
            // Zero acts as the "not yet computed" marker, so a segment whose chord length really
            // is zero is recomputed on every call.
            if (length == 0)
            {
                length = getLine().length();
            }
            return length;
        }

        public Line getLine()
        {
            return new Line(getPoint(from), getPoint(to));
        }

        public double toGlobal(double p)
        {
            // Maps a local parameter in [0, 1] back to the whole curve. Example: for the range
            // 0.5–0.75, local 0.5 maps to 0.625.
            return from + p * (to - from);
        }

        public boolean maybeIntersects(QuadSegment b)
        {
            PolyLine h1 = convexHull();
            PolyLine h2 = b.convexHull();
            // Disjoint bounding boxes are a cheap early rejection before exact hull tests.
            if (h1.getBoundingRect(false).intersection(h2.getBoundingRect(false)) == null)
            {
                return false;
            }
            // One hull fully inside the other has no crossing edges, so this case must be caught
            // before the edge loop.
            if (h1.contains(h2) || h2.contains(h1))
            {
                return true;
            }
            for (int i = 0; i < h1.size(); i++)
            {
                if (h2.lineIntersection(h1.getLine(i)).length > 0)
                {
                    return true;
                }
            }
            return false;
        }

        public boolean maybeIntersects(Line l)
        {
            PolyLine h = convexHull();
            if (h.contains(l.getP1()) || h.contains(l.getP2()))
            {
                return true;
            }
            if (h.lineIntersection(l).length > 0)
            {
                return true;
            }
            return false;
        }

    }

    public double[][] quadQuadIntersectionT(Quad that)
    {
        ArrayList<double[]> intersections = new ArrayList<double[]>();
        // Each segment must belong to its own curve: this one for the first and that one for the
        // second, so results are {t on this, t on that}.
        this.quadQuadIntersection(new QuadSegment(0, 1), that.new QuadSegment(0, 1), intersections);
        return intersections.toArray(new double[intersections.size()][]);
    }

    private void quadQuadIntersection(QuadSegment b1, QuadSegment b2,
        ArrayList<double[]> intersections)
    {
        // A piece counts as small only when its chord is under 0.1 and it spans less than half the
        // parameter range. The second condition keeps a closed-looking curve with coincident
        // endpoints from being flattened at the top level.
        boolean s1 = b1.getLength() < 0.1 && b1.to - b1.from < 0.5;
        boolean s2 = b2.getLength() < 0.1 && b2.to - b2.from < 0.5;
        if (s1 && s2)
        {
            // both small. Compute intersection between and return
            double[] pq = b1.getLine().lineIntersectionT(b2.getLine(), false);
            // Chords that do not intersect add nothing.
            if (pq != null)
            {
                // compute real t values
                pq[0] = b1.toGlobal(pq[0]);
                pq[1] = b2.toGlobal(pq[1]);
                intersections.add(pq);
            }
            return;
        }

        if (s1)
        {
            // s1 line, s2 quad
            ArrayList<double[]> prevIntersections = new ArrayList<double[]>();
            // The line-intersection results arrive as {global t on b2, chord parameter on b1}. The
            // loop maps the chord parameter to b1's global t and swaps the entries so index 0
            // refers to the first curve.
            this.quadLineIntersection(b2, prevIntersections, b1.getLine());
            for (double[] i : prevIntersections)
            {
                double q=b1.toGlobal(i[1]);
                i[1]=i[0];
                i[0]=q;
            }
            intersections.addAll(prevIntersections);
            return;

        }
        if (s2)
        {
            // s1 quad, s2 line
            ArrayList<double[]> prevIntersections = new ArrayList<double[]>();
            this.quadLineIntersection(b1, prevIntersections, b2.getLine());
            for (double[] i : prevIntersections)
            {
                // Here index 0 is already b1's global t, so only the chord parameter needs
                // mapping.
                i[1] = b2.toGlobal(i[1]);
            }
            intersections.addAll(prevIntersections);
            return;

        }

        // Pairs whose hulls cannot meet are pruned. The others split into four half-range pairs,
        // so one crossing near a split point may be reported by more than one pair.
        if (b1.maybeIntersects(b2))
        {
            QuadSegment b1a = b1.firstChild();
            QuadSegment b1b = b1.secondChild();
            QuadSegment b2a = b2.firstChild();
            QuadSegment b2b = b2.secondChild();
            quadQuadIntersection(b1a, b2a, intersections);
            quadQuadIntersection(b1a, b2b, intersections);
            quadQuadIntersection(b1b, b2a, intersections);
            quadQuadIntersection(b1b, b2b, intersections);
        }
    }

    private void quadLineIntersection(QuadSegment b, ArrayList<double[]> interList, Line l)
    {
        double[][] parts = b.getSegment().quadLineIntersectionT(l);
        for (double[] x : parts)
        {
            // Only the curve parameter is converted to global; the line parameter stays relative
            // to the line.
            x[0] = b.toGlobal(x[0]);
            interList.add(x);
        }
    }

    public static double[][] getCanonicalIntersections(IConnectorShape c1, IConnectorShape c2)
    {
        ArrayList<double[]> list = new ArrayList<double[]>();
        // Dispatches on the concrete types. Each returned pair is ordered as {parameter on c1,
        // parameter on c2}, and any other combination of types throws IllegalArgumentException.
        if (c1 instanceof Line && c2 instanceof Line)
        {
            double[] i = ((Line) c1).lineIntersectionT((Line) c2);
            if (i != null)
            {
                list.add(i);
            }
        }
        else if (c1 instanceof Line && c2 instanceof Quad)
        {
            double[][] i = ((Quad) c2).quadLineIntersectionT((Line) c1);
            for (int x = 0; x < i.length; x++)
            {
                // quadLineIntersectionT returns {quad t, line t}, so the entries are swapped
                // because the line is c1 here.
                double q = i[x][0];
                i[x][0] = i[x][1];
                i[x][1] = q;
                list.add(i[x]);
            }
        }
        else if (c1 instanceof Quad && c2 instanceof Line)
        {
            double[][] i = ((Quad) c1).quadLineIntersectionT((Line) c2);
            for (int x = 0; x < i.length; x++)
            {
                list.add(i[x]);
            }
        }
        else if (c1 instanceof Quad && c2 instanceof Quad)
        {
            double[][] i = ((Quad) c1).quadQuadIntersectionT((Quad) c2);
            for (int x = 0; x < i.length; x++)
            {
                list.add(i[x]);
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
        return list.toArray(new double[list.size()][]);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "Q[" + p1 + ".." + c + ".." + p2 + "]";
    }

}
