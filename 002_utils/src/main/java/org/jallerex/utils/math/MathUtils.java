package org.jallerex.utils.math;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rounding, clamping, powers and hash codes of primitives.
 */
public class MathUtils
{
	private static final Pattern DIMENSION = Pattern.compile("\\s*([-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?)\\s*(pt|mm|cm|in)?\\s*");

	public static int round(double x)
	{
		return (int) Math.round(x);
	}

	public static long lround(double x)
	{
		return Math.round(x);
	}

	public static int floor(double x)
	{
		return (int) Math.floor(x);
	}

	public static int ceil(double x)
	{
		return (int) Math.ceil(x);
	}

	public static double sqr(double x)
	{
		return x * x;
	}

	public static double cub(double x)
	{
		return x * x * x;
	}

	public static int min(int a, int b, int c)
	{
		return Math.min(a, Math.min(b, c));
	}

	public static double min(double a, double b, double c)
	{
		return Math.min(a, Math.min(b, c));
	}

	/**
	 * Clamps x into min..max, both inclusive. The upper bound wins when max is below min, so an
	 * empty range 0..-1 gives -1.
	 */
	public static int fix(int x, int min, int max)
	{
		return Math.min(Math.max(x, min), max);
	}

	/**
	 * Clamps x into from..to with an exclusive upper bound: trim(256, 0, 256) gives 255.
	 */
	public static int trim(int x, int from, int to)
	{
		return fix(x, from, to - 1);
	}

	/**
	 * The least multiple of mod that is not below x: modCeil(5, 4) gives 8.
	 */
	public static int modCeil(int x, int mod)
	{
		return (int) Math.ceil((double) x / mod) * mod;
	}

	public static int hashCode(double x)
	{
		return Double.hashCode(x);
	}

	public static int hashCode(long x)
	{
		return Long.hashCode(x);
	}

	public static int hashCode(boolean x)
	{
		return Boolean.hashCode(x);
	}

	/**
	 * Null gives 0.
	 */
	public static int hashCode(Object o)
	{
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * Parses a length such as "210mm", "8.5in", "2cm" or "595pt" into points (1/72 inch). A bare
	 * number is in points.
	 */
	public static double parseDimension(String s)
	{
		Matcher m = DIMENSION.matcher(s);
		if (!m.matches())
		{
			throw new NumberFormatException("not a dimension: " + s);
		}
		double value = Double.parseDouble(m.group(1));
		String unit = m.group(2);
		if ("mm".equals(unit))
		{
			return value * 72 / 25.4;
		}
		if ("cm".equals(unit))
		{
			return value * 72 / 2.54;
		}
		if ("in".equals(unit))
		{
			return value * 72;
		}
		return value;
	}
}
