/*
 * Computes edit distance with a dynamic-programming table in which each insertion, deletion or
 * substitution costs one. The table, its sizes and both inputs stay in fields after a call, so
 * print shows the last computed table and an instance keeps state between calls.
 */
package org.jallerex.utils.text;

import org.jallerex.utils.math.MathUtils;

public class LevenshteinDistance {

	private short[] dist;
	private int sa;
	private int sb;
	private String ta;
	private String tb;
	private static final byte diag = '\\';
	private static final byte right = '>';
	private static final byte down = 'v';

	private void setDist(int ai, int bi, int value) {
		// The table is a flat array with sa+1 columns per row; ai indexes ta and bi indexes tb.
		dist[bi * (sa + 1) + ai] = (short) value;
	}

	private short getDist(int ai, int bi) {
		return dist[bi * (sa + 1) + ai];
	}
	
	public int getDistance(String ta, String tb) {
		// An empty string needs one insertion per character of the other string, so no table is
		// built.
		if (ta.length() == 0) return tb.length();
		if (tb.length() == 0) return ta.length();
		
		int size = (ta.length() + 1) * (tb.length() + 1);
		sa = ta.length();
		sb = tb.length();
		this.ta = ta;
		this.tb = tb;
		dist = new short[size];
		
		for (int i = 0; i <= sa; i ++) {
			setDist(i, 0, i);
		}
		for (int i = 0; i <= sb; i ++) {
			setDist(0, i, i);
		}
		
		for (int i = 1; i <= sa; i ++) {
			for (int j = 1; j <= sb; j ++) {
				char a0 = ta.charAt(i - 1);
				char b0 = tb.charAt(j - 1);
				int cost = (a0 == b0) ? 0 : 1;
				
				// Each cell takes the cheapest of a match or substitution from the diagonal and
				// one insertion or deletion from the left or above. For example, "cat" against
				// "cut" ends at 1.
				setDist(i, j, MathUtils.min(
						cost + getDist(i - 1, j - 1),
						1 + getDist(i, j - 1),
						1 + getDist(i - 1, j)
						));
			}
		}
		
		return getDist(sa, sb);
	}
	
	private void print() {
		System.out.print("    ");
		for (int i = 0; i < sa; i ++) {
			System.out.print(ta.charAt(i) + " ");
		}
		System.out.println();
		
		for (int j = 0; j <= sb; j ++) {
			if (j == 0) System.out.print("  "); else
				System.out.print(tb.charAt(j - 1) + " ");
			for (int i = 0; i <= sa; i ++) {
				System.out.print(getDist(i, j) + " ");
			}
			System.out.println();
		}
	}
	
}
