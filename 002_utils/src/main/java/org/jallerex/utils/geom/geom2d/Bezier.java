/*
 * Represents a cubic Bezier curve through a start point, two control points and an end point.
 * Every transform builds a new Bezier instead of changing this one. Points and tangents are
 * evaluated from the Bernstein form, and axis extremes come from solving the quadratic derivative.
 * Intersection and distance queries split the parameter range into BezierSegment intervals, each
 * bounded by the convex hull of its own control points. Splitting stops once a piece spans less
 * than 0.5 in parameter and its chord is shorter than 0.1, after which the chord stands in for the
 * curve.
 */
package org.jallerex.utils.geom.geom2d;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.jallerex.utils.lang.PriorityQueue;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.math.QeSolver;

/**
 * Defines a Bezier curve
 */
public class Bezier implements IConnectorShape {
    /**
     * Order matters: getPoint gives p1 at t=0 and p2 at t=1, while c1 and c2 only shape the curve
     * and are generally not on it.
     */
    private Point p1;
    private Point c1;
    private Point c2;
    private Point p2;

    /**
     * Takes exactly four points in the order start, control, control, end; any other count throws
     * with the given points joined into the message.
     */
    public Bezier(Point... pts) {
        if (pts.length != 4) {
            throw new IllegalArgumentException(StringUtils.join(pts, ","));
        }
        p1 = pts[0];
        c1 = pts[1];
        c2 = pts[2];
        p2 = pts[3];
        check();
    }

    public Bezier(double p1x, double p1y, double c1x, double c1y, double c2x, double c2y, double p2x, double p2y) {
        this.p1 = new Point(p1x, p1y);
        this.c1 = new Point(c1x, c1y);
        this.c2 = new Point(c2x, c2y);
        this.p2 = new Point(p2x, p2y);
        check();
    }

    /**
     * Every constructor reaches this check, directly or through this(...), so no curve is built
     * with a NaN coordinate.
     */
    private void check() {
        if (p1.isNaN() || p2.isNaN() || c1.isNaN() || c2.isNaN()) {
            throw new IllegalStateException("NaN numbers for Bezier curve");
        }
    }

    /**
     * Reads four consecutive entries starting at offset, so the array must hold at least offset+4
     * points.
     */
    public Bezier(Point[] pts, int offset) {
        this(pts[offset], pts[offset+1], pts[offset+2], pts[offset+3]);
    }

    public Point getC1() {
        return c1;
    }

    public Point getC2() {
        return c2;
    }

    public Point getP1() {
        return p1;
    }

    public Point getP2() {
        return p2;
    }

    /**
     * Places each control point a third of its tangent away from its end point, so that the
     * derivative is t1 at t=0 and t2 at t=1, since B'(0)=3(c1-p1).
     */
    public Bezier(Point p1, Vector t1, Vector t2, Point p2) {
        this(p1, p1.plus(t1.scale(1.0/3.0)), p2.minus(t2.scale(1.0 / 3.0)), p2);
    }

    /**
     * Moving, rotating, scaling or transforming the four defining points gives the same result as
     * applying the map to every point of the curve, because these maps are affine.
     */
    public Bezier move(Point dx) {
        return new Bezier(p1.plus(dx), c1.plus(dx), c2.plus(dx), p2.plus(dx));
    }

    public Bezier rotate(Point center, double angle) {
        return new Bezier(p1.rotate(center, angle), c1.rotate(center, angle), c2.rotate(center, angle), p2.rotate(center, angle));
    }

    /**
     * Passes the points in the same start, control, control, end order that CubicCurve2D expects.
     */
    public Shape toAwt() {
        return new CubicCurve2D.Double(p1.getX(), p1.getY(), c1.getX(), c1.getY(), c2.getX(), c2.getY(), p2.getX(), p2.getY());
    }

    public Bezier scale(double s) {
        return new Bezier(p1.scale(s), c1.scale(s), c2.scale(s), p2.scale(s));
    }

    public Bezier scale(Size sc) {
        return new Bezier(p1.scale(sc), c1.scale(sc), c2.scale(sc), p2.scale(sc));
    }

    /**
     * Weights are (1-t)^3, 3(1-t)^2 t, 3(1-t)t^2 and t^3; at t=0.5 they are 1/8, 3/8, 3/8 and 1/8.
     * Values of t outside [0,1] extrapolate beyond the ends.
     */
    public Point getPoint(double t) {
        return p1.scale(MathUtils.cub(1.0-t)).plus(
                c1.scale(3*MathUtils.sqr(1.0-t)*t)
        ).plus(
                c2.scale(3*(1.0-t)*t*t)
        ).plus(
                p2.scale(MathUtils.cub(t))
        );
    }

    public Point[] getXExtremes() {
        // A, B and C are the t^2, t and constant coefficients of dx/dt. Its roots are where x
        // stops growing or shrinking, and only roots inside [0,1] count as points on the curve.
        double A = 3*p2.getX() - 3*p1.getX() + 9*c1.getX() - 9*c2.getX();
        double B = 6*p1.getX() - 12*c1.getX() + 6*c2.getX();
        double C = 3*c1.getX() - 3*p1.getX();
        QeSolver s = new QeSolver(A, B, C);
        double[] extremes = s.solve();
        ArrayList<Point> p = new ArrayList<Point>();
        for (int i=0; i<extremes.length; ++i) {
            if (extremes[i] >= 0 && extremes[i] <= 1) {
                p.add(getPoint(extremes[i]));
            }
        }
        return p.toArray(new Point[p.size()]);
    }

    /**
     * A and B give x''(t) = A t + B, so t is where the x derivative peaks. If A is 0, t becomes
     * infinite or NaN, fails the range test, and null is returned.
     */
    public Point getXInflex() {
        double A = 6*p2.getX() - 6*p1.getX() + 18*c1.getX() - 18*c2.getX();
        double B = 6*p1.getX() - 12*c1.getX() + 6*c2.getX();
        double t = -B/A;
        return (t >= 0 && t <= 1) ? getPoint(t) : null;
    }

    public Point getYInflex() {
        double A = 6*p2.getY() - 6*p1.getY() + 18*c1.getY() - 18*c2.getY();
        double B = 6*p1.getY() - 12*c1.getY() + 6*c2.getY();
        double t = -B/A;
        return (t >= 0 && t <= 1) ? getPoint(t) : null;
    }

    /**
     * Same root as getXInflex, but returns the parameter itself, with NaN when it falls outside
     * [0,1].
     */
    public double getXInflexParam() {
        double A = 6*p2.getX() - 6*p1.getX() + 18*c1.getX() - 18*c2.getX();
        double B = 6*p1.getX() - 12*c1.getX() + 6*c2.getX();
        double t = -B/A;
        return (t >= 0 && t <= 1) ? t : Double.NaN;
    }

    public double getYInflexParam() {
        double A = 6*p2.getY() - 6*p1.getY() + 18*c1.getY() - 18*c2.getY();
        double B = 6*p1.getY() - 12*c1.getY() + 6*c2.getY();
        double t = -B/A;
        return (t >= 0 && t <= 1) ? t : Double.NaN;
    }

    public Point[] getYExtremes() {
        double A = 3*p2.getY() - 3*p1.getY() + 9*c1.getY() - 9*c2.getY();
        double B = 6*p1.getY() - 12*c1.getY() + 6*c2.getY();
        double C = 3*c1.getY() - 3*p1.getY();
        QeSolver s = new QeSolver(A, B, C);
        double[] extremes = s.solve();
        ArrayList<Point> p = new ArrayList<Point>();
        for (int i=0; i<extremes.length; ++i) {
            if (extremes[i] >= 0 && extremes[i] <= 1) {
                p.add(getPoint(extremes[i]));
            }
        }
        return p.toArray(new Point[p.size()]);
    }

    /**
     * End points plus the x and y extremes reach the curve's extent on both axes. With points set,
     * the control points are added and can widen the box.
     */
    public Rectangle getBoundingRect(boolean points) {
        ArrayList<Point> pts = new ArrayList<Point>();
        pts.add(p1);
        pts.add(p2);
        if (points) {
            pts.add(c1);
            pts.add(c2);
        }
        pts.addAll(Arrays.asList(getXExtremes()));
        pts.addAll(Arrays.asList(getYExtremes()));
        return new Rectangle(pts.toArray(new Point[pts.size()]));
    }

    /**
     * Analytic derivative 3[(1-t)^2(c1-p1) + 2(1-t)t(c2-c1) + t^2(p2-c2)] expanded in powers of t;
     * at t=0 it reduces to 3(c1-p1).
     */
    public Vector getTangent(double t) {
        return new Vector(
            t*t*(3*c1.getX() + p2.getX() - p1.getX() - 3*c2.getX()) + t*(2*p1.getX() - 4*c1.getX() + 2*c2.getX()) + c1.getX() - p1.getX(),
            t*t*(3*c1.getY() + p2.getY() - p1.getY() - 3*c2.getY()) + t*(2*p1.getY() - 4*c1.getY() + 2*c2.getY()) + c1.getY() - p1.getY()
        ).scale(3.0);
    }

    public double getTangentAngle(double t) {
        return this.getTangent(t).angle();
    }

    /**
     * Shifting one angle by 2π catches wrap-around: for a=0.1 and b=6.2, |a-b|=6.1 but
     * |a+2π-b|≈0.18, which is returned.
     */
    public static double angleDiff(double a, double b) {
        return MathUtils.min(Math.abs(a-b), Math.abs(a+2*Math.PI-b), Math.abs(b+2*Math.PI-a));
    }

    /**
     * Each entry holds the global curve parameter at [0] and, at [1], the value
     * Line.lineIntersectionT gives for the other line.
     */
    public double[][] bezierLineIntersectionT(Line line) {
        ArrayList<double[]> arr = new ArrayList<double[]>();
        this.bezierLineIntersection(new BezierSegment(0.0, 1.0), arr, line);
        return arr.toArray(new double[arr.size()][]);
    }

    /**
     * Tangents are scaled by t1-t0 because running the sub-interval over a full 0..1 parameter
     * shrinks the derivative by that factor; getSubsegment(0, 0.5) halves both tangents.
     */
    public Bezier getSubsegment(double t0, double t1) {
        double m = t1 - t0;
        return new Bezier(this.getPoint(t0), this.getTangent(t0).scale(m), this.getTangent(t1).scale(m), this.getPoint(t1));
    }


    /**
     * Small pieces are replaced by their chord, and the chord's local parameter is mapped linearly
     * back into the curve range. Larger pieces are halved only when their hull can reach the line.
     * The 0.5 span limit forces at least one split of the whole curve.
     */
    private void bezierLineIntersection(BezierSegment seg, ArrayList<double[]> arr, Line line) {
        if ((seg.getTo() - seg.getFrom() < 0.5 && seg.getLength() < 0.1)) {
            double[] x = seg.getLine().lineIntersectionT(line);
            if (x != null) {
                x[0] = seg.toGlobal(x[0]);
                arr.add(x);
            }
            return;
        }
        if (seg.maybeIntersects(line)) {
            BezierSegment c1 = seg.firstChild();
            BezierSegment c2 = seg.secondChild();
            this.bezierLineIntersection(c1, arr, line);
            this.bezierLineIntersection(c2, arr, line);
        }
    }

    /**
     * Turns a list of curve parameters, such as the first column of an intersection result, into
     * points in the same order.
     */
    public Point[] intersection(double[] ts) {
        Point[] res = new Point[ts.length];
        for (int i=0; i< ts.length; ++i) {
            res[i] = this.getPoint(ts[i]);
        }
        return res;
    }

    /* Bezier segment */
    public class BezierSegment {
        /**
         * from and to bound the parameter interval on the enclosing curve. hull and length are
         * computed on first use and then cached.
         */
        private double from;
        private double to;
        private PolyLine hull;
        private double length;

        public BezierSegment(double from, double to) {
            this.from = from;
            this.to = to;
        }

        public double getFrom() {
            return from;
        }

        public double getTo() {
            return to;
        }

        public double getMid() {
            return (from + to) / 2.0;
        }

        public BezierSegment firstChild() {
            return new BezierSegment(from, getMid());
        }

        public BezierSegment secondChild() {
            return new BezierSegment(getMid(), to);
        }

        /**
         * The piece lies within the convex hull of its own control points, so the hull distance
         * serves as a lower-bound style key when searching for the nearest piece.
         */
        public double getLowerEstimate(Point pt) {
            return convexHull().distance(pt, true).getDistance();
        }

        /**
         * Built once from the four control points that getSegment recomputes for this interval.
         */
        public PolyLine convexHull() {
            if (hull == null) {
                hull = new PolyLine(true, Utils2D.convexHull(this.getSegment().getPoints()));
            }
            return hull;
        }

        public Bezier getBezier() {
            return Bezier.this;
        }

        public Bezier getSegment() {
            return Bezier.this.getSubsegment(from, to);
        }

        public String toString() {
            return from + " - " + to;
        }

        /**
         * Zero marks "not yet computed", so a zero-length chord is recomputed on every call and
         * still returns 0.
         */
        public double getLength() {
            if (length == 0) {
                length = this.getLine().length();
            }
            return length;
        }

        public Line getLine() {
            return new Line(Bezier.this.getPoint(from), Bezier.this.getPoint(to));
        }

        /**
         * Maps a local parameter to the curve parameter: from=0.25, to=0.5 and t=0.4 give 0.35.
         */
        public double toGlobal(double t) {
            return from + t * (to-from);
        }

        /**
         * Three stages: disjoint bounding boxes rule out any meeting, containment of one hull in
         * the other counts as a hit, and otherwise any hull edge crossing the other hull counts.
         * Overlapping hulls do not prove that the curves meet.
         */
        public boolean maybeIntersects(BezierSegment s) {
            PolyLine h1 = this.convexHull();
            PolyLine h2 = s.convexHull();
            if (h1.getBoundingRect(false).intersection(h2.getBoundingRect(false)) == null) {
                // no bounding rect intersection => no intersection
                return false;
            }
            if (h1.contains(h2)||h2.contains(h1)) {
                return true;
            }
            /* have to test for segments pair-wise */
            for (int i=0; i<h1.size(); ++i) {
                if (h2.lineIntersection(h1.getLine(i)).length > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts as a possible hit when either end of the line lies inside the hull or the line
         * crosses a hull edge.
         */
        public boolean maybeIntersects(Line l) {
            PolyLine h1 = this.convexHull();
            if (!(h1.contains(l.getP1()) || h1.contains(l.getP2()))) {
                if (h1.lineIntersection(l).length <= 0) return false;
            }
            return true;
        }
    }

    /**
     * The lower estimate becomes the queue key, so segments are ordered by hull distance to the
     * point.
     */
    public static void processSegment(PriorityQueue<Double, BezierSegment> q, BezierSegment seg, Point pt) {
        double lower = seg.getLowerEstimate(pt);
        q.enqueue(new Double(lower), seg);
    }

    /**
     * Takes the front entry with its key, returns once a segment is small enough, and otherwise
     * queues both halves. The result pairs that key with the segment's mid parameter, and the loop
     * exits only through that return.
     */
    public Distance conDistance(Point pt) {
        if (p1.isNaN()|| p2.isNaN() || c1.isNaN() || c2.isNaN()) return new Distance(Double.NaN, Double.NaN);
        BezierSegment seg = new BezierSegment(0.0, 1.0);
        PriorityQueue<Double, BezierSegment> q = new PriorityQueue<Double, BezierSegment>();
        q.enqueue(new Double(seg.getLowerEstimate(pt)), seg);
        while (true) {
            Double lower = q.firstKey();
            seg = q.dequeue();
            if (seg.getLength() < 0.1 && seg.getTo() - seg.getFrom() < 0.5) {
                double p = (seg.getFrom() + seg.getTo()) / 2;
                return new Distance(lower, p);
            }
            double m = (seg.getFrom() + seg.getTo()) / 2;
            processSegment(q, new BezierSegment(seg.getFrom(), m), pt);
            processSegment(q, new BezierSegment(m, seg.getTo()), pt);
        }
    }

    /**
     * b.new binds the second segment to b, so its points and hull come from curve b; each entry is
     * [parameter on this, parameter on b].
     */
    public double[][] bezierBezierIntersectionT(Bezier b) {
        ArrayList<double[]> arr = new ArrayList<double[]>();
        bezierBezierIntersection(new BezierSegment(0.0, 1.0), b.new BezierSegment(0.0, 1.0), arr);
        return arr.toArray(new double[arr.size()][]);
    }

    private void bezierBezierIntersection(BezierSegment seg1, BezierSegment seg2, ArrayList<double[]> arr) {
        // Uses the same smallness thresholds as bezierLineIntersection: chord below 0.1 and span
        // below 0.5.
        boolean small1 = (seg1.getLength() < 0.1 && seg1.getTo() - seg1.getFrom() < 0.5);
        boolean small2 = (seg2.getLength() < 0.1 && seg2.getTo() - seg2.getFrom() < 0.5);
        if (small1 && small2) {
            // When both pieces are small, their chords are intersected and both local parameters
            // are mapped to their own curves.
            double[] x = seg1.getLine().lineIntersectionT(seg2.getLine(), false);
            if (x != null) {
                x[0] = seg1.toGlobal(x[0]);
                x[1] = seg2.toGlobal(x[1]);
                arr.add(x);
            }
        } else if (small1) {
            // seg2 is searched against seg1's chord, which gives [b parameter, chord parameter];
            // the swap puts this curve's global parameter first.
            ArrayList<double[]> subarr = new ArrayList<double[]>();
            bezierLineIntersection(seg2, subarr, seg1.getLine());
            for (double[] i : subarr) {
                double tmp = seg1.toGlobal(i[1]);
                i[1] = i[0];
                i[0] = tmp;
            }
            arr.addAll(subarr);
        } else if (small2) {
            // seg1's results already carry this curve's global parameter at [0], so only the chord
            // parameter needs mapping.
            ArrayList<double[]> subarr = new ArrayList<double[]>();
            bezierLineIntersection(seg1, subarr, seg2.getLine());
            for (double[] i : subarr) {
                i[1] = seg2.toGlobal(i[1]);
            }
            arr.addAll(subarr);
        } else if (seg1.maybeIntersects(seg2)) {
            BezierSegment s1a = seg1.firstChild();
            BezierSegment s1b = seg1.secondChild();
            BezierSegment s2a = seg2.firstChild();
            BezierSegment s2b = seg2.secondChild();

            bezierBezierIntersection(s1a, s2a, arr);
            bezierBezierIntersection(s1a, s2b, arr);
            bezierBezierIntersection(s1b, s2a, arr);
            bezierBezierIntersection(s1b, s2b, arr);
        }
    }

    public double distance(Point point) {
        return this.conDistance(point).getDistance();
    }

    public Point[] getPoints() {
        return new Point[] {p1, c1, c2, p2};
    }

    public CanonicalConnector toCannonicalView() {
        return new CanonicalConnector(this);
    }

    /**
     * The quadratic control point is where the end tangents p1-c1 and c2-p2 meet, or the curve
     * midpoint if they do not meet. The fit is accepted when the curve points at t=1/3 and 2/3 lie
     * within lineThicknessPixels of it; otherwise both halves are fitted and concatenated from p1
     * to p2.
     */
    public Quad[] toQuad(double lineThicknessPixels) {
        /* Intersect border tangents */
        Line l1 = new Line(this.getP1(), this.getC1());
        Line l2 = new Line(this.getC2(), this.getP2());
        Point p = l1.lineIntersection(l2, true);
        if (p == null) {
            p = this.getPoint(0.5);
        }
        Quad q = new Quad(this.getP1(), p, this.getP2());
        boolean good = q.distance(this.getPoint(1.0 / 3.0)) < lineThicknessPixels &&
                q.distance(this.getPoint(2.0 / 3.0)) < lineThicknessPixels;

        if (!good) {
            Quad[] q1 = this.getSubsegment(0, 0.5).toQuad(lineThicknessPixels);
            Quad[] q2 = this.getSubsegment(0.5, 1.0).toQuad(lineThicknessPixels);
            Quad[] ret = new Quad[q1.length + q2.length];
            System.arraycopy(q1, 0, ret, 0, q1.length);
            System.arraycopy(q2, 0, ret, q1.length, q2.length);
            return ret;
        } else {
            return new Quad[] {
                q
            };
        }
    }

    /**
     * Reports true for every curve without examining its points.
     */
    public boolean hasInflectionPoint() {
        return true;
    }

    public double[] pointsOfDistance(double t, double dist) {
        return CanonicalConnector.pointsOfDistance(this, t, dist);
    }

    public Bezier transform(AffineTransform at) {
        return new Bezier(p1.transform(at), c1.transform(at), c2.transform(at), p2.transform(at));
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same Point objects.
     */
    public Bezier clone() {
        try {
            return (Bezier)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
