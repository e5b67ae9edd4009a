package org.jallerex.utils.math;

import java.io.PrintStream;
import java.util.Arrays;

import org.jallerex.utils.lang.SingularityException;

/**
 * Self-test of SleSolver: solves sample systems and prints each solution with its largest
 * residual.
 */
public class Test
{
    private PrintStream out;

    /**
     * @param out where the results go; null means System.out
     */
    public Test(PrintStream out)
    {
        this.out = out != null ? out : System.out;
    }

    public void test() throws SingularityException
    {
        // 2x + y = 3, x + 3y = 5 gives x = 0.8, y = 1.4; the second needs a row swap.
        solve(new double[][] {{2, 1}, {1, 3}}, new double[] {3, 5});
        solve(new double[][] {{0, 1, 2}, {1, 0, 1}, {1, 1, 0}}, new double[] {2, 3, 3});
    }

    /** matrix is indexed [column][row], as SleSolver takes it */
    private void solve(double[][] matrix, double[] rhs) throws SingularityException
    {
        double[][] a = new double[matrix.length][];
        for (int i = 0; i < matrix.length; i++)
        {
            a[i] = matrix[i].clone();
        }
        double[] x = new SleSolver(a, rhs.clone()).solve();
        double residual = 0;
        for (int row = 0; row < rhs.length; row++)
        {
            double sum = -rhs[row];
            for (int col = 0; col < rhs.length; col++)
            {
                sum += matrix[col][row] * x[col];
            }
            residual = Math.max(residual, Math.abs(sum));
        }
        out.println("x = " + Arrays.toString(x) + ", residual " + residual);
    }
}
