/*
 * Solves a linear system by Gaussian elimination with partial pivoting, working in place on both
 * arrays and returning rhs as the solution. The first index of matrix is the column and the second
 * is the row. For example, 2x+y=3, 4x+3y=7 is passed as matrix {{2,4},{1,3}} and rhs {3,7}.
 * Pivoting swaps the equations, elimination leaves -0.5 on the last diagonal with rhs {7,-0.5},
 * and back substitution gives {1,1}.
 */
package org.jallerex.utils.math;

import org.jallerex.utils.lang.SingularityException;

public class SleSolver
{
    private double[][] matrix;
    private double[]   rhs;
    
    double eps = 1e-12;

    public SleSolver(double matrix[][], double rhs[])
    {
        this.matrix = matrix;
        this.rhs = rhs;
    }

    public double[] solve() throws SingularityException
    {
        for (int i = 0; i < rhs.length - 1; i++)
        {
            doStep(i);
        }


        // doStep stops before the last column, so the last diagonal entry is never pivot-checked
        // there; it is tested here against the same absolute eps instead.
        if(Math.abs(matrix[rhs.length - 1][rhs.length - 1]) < eps)
            throw new SingularityException();

        for (int i = rhs.length - 1; i >= 0; i--)
        {
            doBackward(i);
        }
        
        return rhs;
    }

    private void doBackward(final int row)
    {
        for(int i = row + 1; i < rhs.length; i++)
        {
            rhs[row] -= rhs[i] * matrix[i][row];
        }
        
        rhs[row] /= matrix[row][row];
    }

    private void doStep(final int row) throws SingularityException
    {
        doPivotation(row);

        double pivot = matrix[row][row];

        for (int i = row + 1; i < rhs.length; i++)
        {
            double c = matrix[row][i] / pivot;

            for (int j = row; j < rhs.length; j++)
            {
                matrix[j][i] -= c * matrix[j][row];
            }

            rhs[i] = rhs[i] - c * rhs[row];
        }
    }

    private void doPivotation(final int column) throws SingularityException
    {
        int bestRow = 0;
        double pivot = 0;

        for (int row = column; row < rhs.length; row++)
        {
            double ax = Math.abs(matrix[column][row]);
            
            if (ax > pivot)
            {
                pivot = ax;
                bestRow = row;
            }
        }
        if (pivot < eps)
        {
            throw new SingularityException();
        }
        else
        if (bestRow != column)
        {
            // Earlier columns are already eliminated in every row from here down, so the swap
            // starts at this column.
            for(int i = column; i < rhs.length; i++)
            {
                double x = matrix[i][column];
                matrix[i][column] = matrix[i][bestRow];
                matrix[i][bestRow] = x;
            }
            
            double x = rhs[column];
            rhs[column] = rhs[bestRow];
            rhs[bestRow] = x;
        }
    }
    
    public static void main(String[] args)
    {
        try
        {
            new Test(null).test();
        }
        catch (SingularityException e)
        {
            e.printStackTrace();
        }
        
    }
}
