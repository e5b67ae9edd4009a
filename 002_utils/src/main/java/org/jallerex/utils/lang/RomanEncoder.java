/*
 * Converts integers from 1 to 10000 into Roman numerals by greedy subtraction and parses them
 * back. encode builds the uppercase form and lowercases it when the instance was made with
 * uppercase false, while the static decode reads a numeral from its right end; main prints 1 to
 * 100 and checks that decode(encode(i)) returns i for 1 to 5000.
 */
package org.jallerex.utils.lang;

//convert 1-10000 to roman numbers
public class RomanEncoder {
	private boolean uppercase;
	
	public RomanEncoder(boolean uppercase) {
		this.uppercase = uppercase;
	}
	
	public String encode(int i) {
		String num = encodeImpl(i);
		return uppercase ? num : num.toLowerCase();
	}
	
	/**
	 * The two arrays are parallel and ordered by falling value, with each subtractive pair placed
	 * between its neighbours, so the greedy loop takes CM before D for 900.
	 */
	private static final int[] NUMS_BY_VALUE = new int[] { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] CODES_BY_VALUE = new String[] { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
	
	private String encodeImpl(int value) {
		StringBuilder b = new StringBuilder();
		if (value < 1 || value > 10000)
			throw new IllegalArgumentException();
		// Each value is taken as often as it still fits: 1994 yields M, leaving 994, then CM, XC
		// and IV, giving MCMXCIV. Above 3999 the result starts with a run of Ms, so 10000 becomes
		// ten Ms.
		for (int i = 0; i < NUMS_BY_VALUE.length; i++) {
			while (value>=NUMS_BY_VALUE[i]) {
				value-=NUMS_BY_VALUE[i];
				b.append(CODES_BY_VALUE[i]);
			}
		}
		return b.toString();
	}
	
	public static void main(String[] args) {
		new RomanEncoder(true).test(1,100,1);
		new RomanEncoder(true).testBidir(1,5000,1);
	}
	
	private void testBidir(int from, int to, int inc) {
		for (int i=from; i<=to; i+=inc) {
			if (decode(encode(i))!=i)
				throw new AssertionError("illegal value for "+i+" ("+encode(i)+"): "+decode(encode(i)));
		}
	}
	
	private void test(int from, int to, int inc) {
		int c=1;
		for (int i=from; i<=to; i+=inc) {
			System.out.print(i+"="+encode(i));
			if (c%10==0)
				System.out.println();
			else
				System.out.print(" ");
			c++;
		}
	}
	
	//this works only for correct roman numbers
	//we do not check for correctness
	public static int decode(String number) {
		number = number.toUpperCase();
		int v = 0;
		// Each pass strips one code from the end and adds its value; a remainder that matches no
		// code raises IllegalArgumentException carrying that remainder.
		while (number.length()>0) {
			boolean found = false;
			for (int i=0; i<CODES_BY_LENGTH.length; i++) {
				if (number.endsWith(CODES_BY_LENGTH[i])) {
					found = true;
					v+=NUMS_BY_LENGTH[i];
					number = number.substring(0, number.length()-CODES_BY_LENGTH[i].length());
					break;
				}
			}
			if (!found)
				throw new IllegalArgumentException(number);
		}
		return v;
	}

	private static final int[] NUMS_BY_LENGTH = new int[] { 900, 400, 90, 40, 9, 4, 1000, 500, 100, 50, 10, 5, 1 };
	private static final String[] CODES_BY_LENGTH = new String[] { "CM", "CD", "XC", "XL", "IX", "IV", "M", "D", "C", "L", "X", "V", "I" };
	
	public static boolean isUppercase(String value) {
		return value.matches("[IVXLCDM]+"); 
	}
	
	public static boolean isLowercase(String value) {
		return value.matches("[ivxlcdm]+"); 
	}
}
