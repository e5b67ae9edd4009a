package org.jallerex.utils.math;

import java.awt.geom.QuadCurve2D;
import java.util.Arrays;

/**
 * Real roots of a·x² + b·x + c = 0. A zero a leaves the linear equation, and all three zero give no
 * root.
 */
public class QeSolver
{
    private double a, b, c;

    public QeSolver(double a, double b, double c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public double[] solve()
    {
        double[] roots = new double[2];
        int n = QuadCurve2D.solveQuadratic(new double[] {c, b, a}, roots);
        return Arrays.copyOf(roots, Math.max(n, 0));
    }
}
