/*
 * Exercises the linear-system solver, the quadratic and cubic root finders and the package's
 * printing self-test. The expected values are worked out by hand and compared within a small
 * tolerance.
 */
package org.jallerex.utils.math;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.jallerex.utils.lang.SingularityException;
import org.junit.jupiter.api.Test;

public class SleSolverTest {

	@Test
	public void solvesWithRowSwap() throws Exception {
		// columns {0,1,2}, {1,0,1}, {1,1,0}: y + z = 2, x + z = 3, 2x + y = 3; the first pivot is 0
		double[] x = new SleSolver(new double[][] {{0, 1, 2}, {1, 0, 1}, {1, 1, 0}}, new double[] {2, 3, 3}).solve();
		// Check: y + z = 1/3 + 5/3 = 2, x + z = 4/3 + 5/3 = 3, 2x + y = 8/3 + 1/3 = 3.
		assertArrayEquals(new double[] {4 / 3., 1 / 3., 5 / 3.}, x, 1e-12);
	}

	@Test
	public void singularSystemThrows() {
		// The second row is twice the first, so the matrix has no inverse.
		assertThrows(SingularityException.class,
				() -> new SleSolver(new double[][] {{1, 2}, {2, 4}}, new double[] {1, 2}).solve());
	}

	@Test
	public void selfTestPrintsSolutions() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The self-test class is named in full because the JUnit Test annotation is imported under
		// the same simple name.
		new org.jallerex.utils.math.Test(new PrintStream(out, true)).test();
		assertTrue(out.toString().startsWith("x = [0.8, 1.4]"), out.toString());
	}

	@Test
	public void polynomialRoots() {
		double[] r = new QeSolver(1, -3, 2).solve();
		java.util.Arrays.sort(r);
		assertArrayEquals(new double[] {1, 2}, r, 1e-12);
		// x² + 1 has no real roots, so the result is an empty array rather than null.
		assertEquals(0, new QeSolver(1, 0, 1).solve().length);
		// a zero leading coefficient leaves the linear or quadratic equation
		assertArrayEquals(new double[] {-2}, new QeSolver(0, 1, 2).solve(), 1e-12);
		assertEquals(0, new QeSolver(0, 0, 0).solve().length);
		// x³ - 6x² + 11x - 6 is (x - 1)(x - 2)(x - 3).
		r = new CubicSolver(1, -6, 11, -6).solve();
		java.util.Arrays.sort(r);
		assertArrayEquals(new double[] {1, 2, 3}, r, 1e-9);
		// With a zero cubic coefficient this is x² - 3x + 2, giving the quadratic's two roots.
		r = new CubicSolver(0, 1, -3, 2).solve();
		java.util.Arrays.sort(r);
		assertArrayEquals(new double[] {1, 2}, r, 1e-12);
	}
}
