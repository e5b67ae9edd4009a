package org.jallerex.utils.text;

import java.math.BigInteger;
import java.util.Comparator;

import org.jallerex.utils.io.IOUtils;

public class IntegerSequenceComparer implements Comparator<String> {

	/**
	 * Case-insensitive fallback when caseSensitiveFs() is false, plain compareTo otherwise.
	 */
	private Comparator<String> fallback = !IOUtils.caseSensitiveFs() ? String.CASE_INSENSITIVE_ORDER
			: new Comparator<String>() {

		@Override
		public int compare(String o1, String o2) {
			return o1.compareTo(o2);
		}
		
	};
	
	@Override
	public int compare(String o1, String o2) {
		// Holds the start of the differing middle and its end in o1 and in o2; null means the
		// strings are equal.
		int[] diff = diff(o1, o2);
		if (diff == null)
			return 0;
		
		// pragmatic approach: integer sequences can begin only with a non-digit
		// (and never start with sign), or extend till the end of line
		while (diff[0] > 0 && Character.isDigit(o1.charAt(diff[0] - 1)))
			diff[0]--;
		// Only o1 is inspected; prefix and suffix are common, so both ends move together. "file9"
		// vs "file10" compares 9 with 10.
		while (diff[1] < o1.length() && Character.isDigit(o1.charAt(diff[1])))
		{
			diff[1]++;
			diff[2]++;
		}
				
		String n1 = o1.substring(diff[0], diff[1]);
		String n2 = o2.substring(diff[0], diff[2]);
		// Non-numeric middles fall back to comparing the whole strings.
		if (isNumber(n1) && isNumber(n2))
			return new BigInteger(n1).compareTo(new BigInteger(n2));
		else
			return fallback.compare(o1, o2);	
	}

	private boolean isNumber(String string) {
		if (string.length() == 0)
			return false;
		for (int i = 0; i < string.length(); i++)
			if (!Character.isDigit(string.charAt(i)))
				return false;
		return true;
	}

	/**
	 * s is the common prefix length and e the common suffix length; returns {s, end in o1, end in
	 * o2}.
	 */
	public static int[] diff(String o1, String o2) {
		int s = 0;
		while (s < o1.length() && s < o2.length()
				&& o1.charAt(s) == o2.charAt(s))
			s++;
		if (s == o1.length() && s == o2.length())
			return null;
		int e = 0;
		// The suffix stops at the prefix, so "a" against "aa" gives {1, 1, 2}.
		while (e < o1.length() - s && e < o2.length() - s
				&& o1.charAt(o1.length() - e - 1) == o2.charAt(o2.length() - e
						- 1))
			e++;
		return new int[] { s, o1.length() - e, o2.length() - e };
	}

}
