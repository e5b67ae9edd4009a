/*
 * Encodes bytes as standard base64 with '=' padding and optional CRLF line wrapping, and decodes
 * such text back. Decoding ignores whitespace and also accepts '-' for value 63. Any decoding
 * error yields a caller-supplied default instead of an exception. main prints round trips of a few
 * sample arrays.
 */
package org.jallerex.utils.lang;

/**
 * Provides a custom implementation of base64 encoding and decoding.
 */
public class BASE64 {
	/**
	 * Decode string back to byte array.
	 */
	public static byte[] decode(String s) {
		return decode(s, new byte[0]);
	}

	/**
	 * Decode string back to byte array; returns def if the input is invalid.
	 */
	public static byte[] decode(String s, byte[] def) {
		try {
			// Stripping whitespace lets wrapped output from encode, which contains CRLF breaks,
			// decode directly.
			s = s.replaceAll("\\s", "");
			if (s.length() == 0 || s.length() % 4 != 0)
				throw new IllegalArgumentException("length must be divisible by 4");
			// The output size comes from the group count minus the padding, e.g. "AQI=" gives
			// 4/4*3 = 3, minus 1 = 2 bytes.
			int l = s.length() / 4 * 3;
			if (s.endsWith("=="))
				l -= 2;
			else if (s.endsWith("="))
				l -= 1;
			byte[] data = new byte[l];
			for (int i = 0; i < s.length() / 4; ++i) {
				int x = 0;
				for (int j = 0; j < 4; ++j)
					x += b64index(s.charAt(i * 4 + j)) << (3 - j) * 6;
				for (int j = 0; j < 3; ++j)
					if (i * 3 + j < l)
						data[i * 3 + j] = encodeByte((x >> (2 - j) * 8) & 0xff);
			}
			return data;
		} catch (Throwable t) {
			// Any Throwable, such as a bad length or an illegal character, returns def. With the
			// one-argument overload, invalid input and empty input both give an empty array.
			return def;
		}
	}

	public static String encode(byte[] b) {
		return encode(b, Integer.MAX_VALUE);
	}

	public static String encode(byte[] b, int lineLength) {
		return encode(b, lineLength, "");
	}

	public static String encode(final byte[] b, int lineLength, String lineStart) {
		// The number of 3-byte groups is rounded up, e.g. 4 bytes give 2 groups and padChars =
		// 2*3-4 = 2.
		int triplets = (b.length + 2) / 3;
		StringBuilder builder = new StringBuilder(triplets * 4);
		int padChars = triplets * 3 - b.length;
		int x = 0;
		final String newline = "\r\n";
		builder.append(lineStart);
		for (int i = 0; i < triplets; ++i) {
			// x grows in steps of 4, so a break occurs only when lineLength is a positive multiple
			// of 4. The default Integer.MAX_VALUE never matches, so the default output is a single
			// line.
			if (x == lineLength) {
				x = 0;
				builder.append(newline).append(lineStart);
			}
			int o1 = decodeByte(b[i * 3]);
			int o2 = i * 3 + 1 < b.length ? decodeByte(b[i * 3 + 1]) : 0;
			int o3 = i * 3 + 2 < b.length ? decodeByte(b[i * 3 + 2]) : 0;
			// The three bytes are packed big-endian, e.g. {1,2,3} gives 0x010203, which splits
			// into 6-bit values 0,16,8,3 and yields "AQID".
			int d = o3 + 256 * o2 + 256 * 256 * o1;
			builder.append(b64char((d >> 18) & 63));
			builder.append(b64char((d >> 12) & 63));
			// In the last group, two padding bytes replace the last two characters with '=' and
			// one padding byte replaces only the final character.
			builder.append(i == triplets - 1 && padChars > 1 ? '=' : b64char((d >> 6) & 63));
			builder.append(i == triplets - 1 && padChars > 0 ? '=' : b64char((d >> 0) & 63));

			x += 4;
		}
		return builder.toString();
	}

	/**
	 * Convert the byte value to unsigned integer.
	 */
	private static int decodeByte(byte b) {
		return b < 0 ? b + 256 : b;
	}

	/**
	 * Convert an unsigned value (0-255) to a signed byte.
	 */
	private static byte encodeByte(int i) {
		return (byte) (i >= 128 ? i - 256 : i);
	}

	private static char b64char(int i) {
		if (i < 26)
			return (char) ('A' + i);
		if (i < 52)
			return (char) ('a' + i - (26));
		if (i < 62)
			return (char) ('0' + i - (52));
		if (i == 62)
			return '+';
		if (i == 63)
			return '/';
		throw new IllegalArgumentException(String.valueOf(i));
	}

	private static int b64index(char c) {
		if (c >= 'A' && c <= 'Z')
			return c - 'A';
		if (c >= 'a' && c <= 'z')
			return c - 'a' + 26;
		if (c >= '0' && c <= '9')
			return c - '0' + 52;
		if (c == '+')
			return 62;
		if (c == '/' || c == '-')
			return 63;
		if (c == '=')
			return 0;
		throw new IllegalArgumentException(String.valueOf(c));
	}

	public static void main(String[] args) {
		test();
	}

	private static void test() {
		test(new byte[] { 1 });
		test(new byte[] { 1, 2 });
		test(new byte[] { 1, 2, 3 });
		test(new byte[1]);
		test(new byte[4]);
		test(new byte[] { 0, -1, 0 });
		test(new byte[] { -1, -1, -1 });
	}

	private static void test(byte[] b) {
		System.out.println(StringUtils.join(ArrayUtils.asList(b), ", "));
		System.out.println(encode(b));
		System.out.println(StringUtils.join(ArrayUtils.asList(BASE64.decode(encode(b))), ", "));
	}
}
