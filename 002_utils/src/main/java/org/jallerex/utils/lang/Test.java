/*
 * Runs a fixed list of NiceNumber checks. Each check compares an expected value with what the call
 * returns and prints one line, ok or FAIL. test then prints a summary headed by name, and throws
 * an AssertionError if any check failed, so a caller sees the result both on standard output and
 * as an exception.
 */
package org.jallerex.utils.lang;

/**
 * Self-test of NiceNumber, run by its main: prints each check and fails at the end if any did.
 */
public class Test {
	private final String name;
	/**
	 * Counts mismatched checks; nothing resets it, so a second call of test adds to the first
	 * call's count.
	 */
	private int failures;

	/**
	 * name heads the summary line; null stands for "NiceNumber".
	 */
	public Test(String name) {
		this.name = name == null ? "NiceNumber" : name;
	}

	public void test() {
		check("upper(3, log 1-2-5)", "5.0", NiceNumber.getUpperNiceNumber(3, 2, true).toString());
		check("lower(30, log 1-2-5)", "20.0", NiceNumber.getLowerNiceNumber(30, 2, true).toString());
		check("lower(0.7, log 1-2-5)", "0.5", NiceNumber.getLowerNiceNumber(0.7, 2, true).toString());
		check("upper(7.2, 0.5)", "7.5", NiceNumber.getUpperNiceNumber(7.2, 0.5).toString());
		check("lower(7.2, 0.5)", "7.0", NiceNumber.getLowerNiceNumber(7.2, 0.5).toString());
		check("upper(1234, 100)", "1300", NiceNumber.getUpperNiceNumber(1234, 100).toString());
		check("upperNiceBase(3)", 5.0, NiceNumber.getUpperNiceBase(3));
		check("lowestNiceNumberBase(7)", 10.0, NiceNumber.getLowestNiceNumberBase(7));
		check("next of 20 (log 1-2-5)", "50.0", NiceNumber.getLowerNiceNumber(30, 2, true).next().toString());
		check("invert of 2 (log 1-2-5)", "0.5", NiceNumber.getUpperNiceNumber(2, 2, true).invert().toString());
		check("markup of 1500 (base 500)", "<num text=\"1.5\" />", new NiceNumber(500, 3, false).toMarkup());
		// The summary is printed before the throw, so it appears whether or not the run fails.
		System.out.println(name + ": " + (failures == 0 ? "all checks passed" : failures + " checks failed"));
		if (failures > 0) {
			throw new AssertionError(name + ": " + failures + " checks failed");
		}
	}

	private void check(String what, Object expected, Object actual) {
		// equals gives no tolerance and needs the same class: a String expected such as "5.0" only
		// matches that exact toString output, and a Double such as 10.0 only matches an autoboxed
		// Double of exactly that value.
		boolean ok = expected.equals(actual);
		if (!ok) {
			failures++;
		}
		System.out.println((ok ? "ok   " : "FAIL ") + what + " = " + actual + (ok ? "" : ", expected " + expected));
	}
}
