/*
 * An IntRange whose text form shows an inclusive end while the stored end stays exclusive:
 * printing subtracts 1 and parsing adds 1. Open ends map to Integer.MIN_VALUE or MAX_VALUE, and
 * "@" stands for the empty range.
 */
package org.jallerex.utils.lang;

public class ClosedIntRange extends IntRange {

	public ClosedIntRange(int from, int to) {
		super(from, to);
	}

	public String toString() {
		if (equals(EMPTY))
			return "@";
		// For example, stored (3,6) prints "3-5", (MIN_VALUE,10) prints "-9", and FULL prints "-".
		return (from == Integer.MIN_VALUE ? "" : String.valueOf(from)) + "-"
				+ (to == Integer.MAX_VALUE ? "" : String.valueOf(to - 1));
	}

	public static ClosedIntRange parseRange_2(String spec) {
		if (spec.equals("@"))
			return EMPTY;
		int x = spec.indexOf('-');
		if (x == -1)
			throw new IllegalArgumentException();
		int f = x == 0 ? Integer.MIN_VALUE : Integer.parseInt(spec.substring(0, x));
		// "3-5" parses to (3,6). The first '-' always splits, so text for a negative lower bound
		// such as "-3-5" fails in parseInt.
		int t = x + 1 == spec.length() ? Integer.MAX_VALUE : Integer.parseInt(spec.substring(x + 1)) + 1;
		return new ClosedIntRange(f, t);
	}

	public ClosedIntRange offset(int offset) {
		return (ClosedIntRange) super.offset(offset);
	}

	public IntRange getIntRange() {
		return new IntRange(from, to);
	}

	public static IntRange parseRange(String s) {
		return parseRange_2(s);
	}

	public static ClosedIntRange EMPTY = new ClosedIntRange(0, 0);
	public static ClosedIntRange FULL = new ClosedIntRange(Integer.MIN_VALUE, Integer.MAX_VALUE);

}
