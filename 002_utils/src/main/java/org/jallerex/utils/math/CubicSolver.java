package org.jallerex.utils.math;

import java.awt.geom.CubicCurve2D;
import java.util.Arrays;

/**
 * Real roots of a·x³ + b·x² + c·x + d = 0. A zero a leaves the quadratic equation.
 */
public class CubicSolver
{
    private double a, b, c, d;

    public CubicSolver(double a, double b, double c, double d)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public double[] solve()
    {
        double[] roots = new double[3];
        int n = CubicCurve2D.solveCubic(new double[] {d, c, b, a}, roots);
        return Arrays.copyOf(roots, Math.max(n, 0));
    }
}
