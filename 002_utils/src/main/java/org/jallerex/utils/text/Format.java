/*
 * Static helpers that turn byte counts, counts, time spans, doubles and dates into short strings,
 * and parse dates back. Scaled values are computed as whole longs in hundredths (or another number
 * of fractional digits), divided by the unit, and passed to div to place the decimal point.
 * Results are therefore truncated, not rounded.
 */
package org.jallerex.utils.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jallerex.utils.lang.StringUtils;

public class Format {

	/**
	 * Thresholds are decimal but divisors are binary. For 1500 bytes, 150000/1024 = 146, printed
	 * as "1.46kB"; 1000 bytes gives 97, printed as "0.97kB".
	 */
	public static String formatBytes(long bytes) {
		if (bytes >= 1000L * 1000 * 1000) {
			return div(bytes * 100 / (1024L * 1024 * 1024), 2) + "GB";
		} else if (bytes >= 1000L * 1000) {
			return div(bytes * 100 / (1024L * 1024), 2) + "MB";
		} else if (bytes >= 1000L) {
			return div(bytes * 100 / (1024L), 2) + "kB";
		} else {
			return bytes + "B";
		}
	}

	/**
	 * Treats num as a fixed-point value with the given number of fractional digits, left-padding
	 * with zeros so one integer digit remains. For example, div(5, 2) pads to "005" and returns
	 * "0.05".
	 */
	public static String div(long num, int digits) {
		String s = String.valueOf(num);
		if (digits == 0)
			return s;
		if (s.length() <= digits)
			s = StringUtils.createString('0', digits - s.length() + 1) + s;
		return s.substring(0, s.length() - digits) + "."
				+ s.substring(s.length() - digits);
	}

	/**
	 * Uses decimal units. formatNum(1234567, 2) computes 123456700/1000000 = 123 and returns
	 * "1.23M".
	 */
	public static String formatNum(long num, int bigdigits) {
		if (num >= 1000 * 1000 * 1000) {
			return div(num * pow10(bigdigits) / (1000 * 1000 * 1000),
					bigdigits)
					+ "G";
		} else if (num >= 1000 * 1000) {
			return div(num * pow10(bigdigits) / (1000 * 1000), bigdigits) + "M";
		} else if (num >= 1000) {
			return div(num * pow10(bigdigits) / (1000), bigdigits) + "k";
		} else {
			return num + "";
		}
	}

	static long pow10(int n) {
		long x = 1;
		for (int i = 0; i < n; i++)
			x *= 10;
		return x;
	}

	/**
	 * Returns the largest power of 1000, up to 10^12, that does not exceed num, or 1 below 1000;
	 * these are the same values that formatPicos and formatNanos test as base.
	 */
	public static long getBase(long num) {
		if (num >= 1000 * 1000 * 1000 * 1000L) {
			return 1000 * 1000 * 1000 * 1000L;
		} else if (num >= 1000 * 1000 * 1000) {
			return 1000 * 1000 * 1000;
		} else if (num >= 1000 * 1000) {
			return 1000 * 1000;
		} else if (num >= 1000) {
			return 1000;
		} else {
			return 1;
		}
	}

	public static String formatNum(long num) {
		return formatNum(num, 2);
	}

	/**
	 * The unit is chosen by base, not by num, and base must equal one of these powers exactly,
	 * otherwise raw picoseconds are printed. Whole seconds get no suffix.
	 */
	public static String formatPicos(long num, long base) {
		if (base == 1000 * 1000 * 1000 * 1000L) {
			return div(num * 100 / (1000 * 1000 * 1000 * 1000L), 2);
		} else if (base == 1000 * 1000 * 1000) {
			return div(num * 100 / (1000 * 1000 * 1000), 2) + "m";
		} else if (base == 1000 * 1000) {
			return div(num * 100 / (1000 * 1000), 2) + "μ";
		} else if (base == 1000) {
			return div(num * 100 / (1000), 2) + "n";
		} else {
			return num + "p";
		}
	}

	public static String formatPicos(long num) {
		if (num >= 1000 * 1000 * 1000 * 1000L) {
			return div(num * 100 / (1000 * 1000 * 1000 * 1000L), 2);
		} else if (num >= 1000 * 1000 * 1000) {
			return div(num * 100 / (1000 * 1000 * 1000), 2) + "m";
		} else if (num >= 1000 * 1000) {
			return div(num * 100 / (1000 * 1000), 2) + "μ";
		} else if (num >= 1000) {
			return div(num * 100 / (1000), 2) + "n";
		} else {
			return num + "p";
		}
	}

	public static String formatNanos(long num, long base) {
		if (base == 1000 * 1000 * 1000) {
			return div(num * 100 / (1000 * 1000 * 1000), 2);
		} else if (base == 1000 * 1000) {
			return div(num * 100 / (1000 * 1000), 2) + "m";
		} else if (base == 1000) {
			return div(num * 100 / (1000), 2) + "μ";
		} else {
			return num + "n";
		}
	}

	/**
	 * Defaults to the ASCII "u" for microseconds.
	 */
	public static String formatNanos(long num) {
		return formatNanos(num, true);
	}
	
	public static String formatNanos(long num, boolean ascii) {
		if (num >= 1000 * 1000 * 1000) {
			return div(num * 100 / (1000 * 1000 * 1000), 2);
		} else if (num >= 1000 * 1000) {
			return div(num * 100 / (1000 * 1000), 2) + "m";
		} else if (num >= 1000) {
			return div(num * 100 / (1000), 2) + (ascii ? "u" : "μ");
		} else {
			return num + "n";
		}
	}

	/**
	 * Values below 1000 keep an "m" suffix. From 1000 on, the value is shown in seconds with no
	 * suffix, so 1500 gives "1.50".
	 */
	public static String formatMillis(long num) {
		if (num >= 1000 * 1000 * 1000) {
			return div(num * 100 / (1000 * 1000 * 1000), 2) + "M";
		} else if (num >= 1000 * 1000) {
			return div(num * 100 / (1000 * 1000), 2) + "k";
		} else if (num >= 1000) {
			return div(num * 100 / (1000), 2);
		} else {
			return num + "m";
		}
	}

	/**
	 * Divides as doubles, so a zero whole gives an infinite or NaN ratio rather than an exception.
	 * Output follows the default locale.
	 */
	public static String formatPercent(long whole, long part) {
		return NumberFormat.getPercentInstance().format(((double) part) / whole);
	}

	/**
	 * Takes milliseconds and drops any remainder below a second. Hours do not wrap, so 90061000
	 * gives "25:01:01".
	 */
	public static String formatTimeSpanHours(long span) {
		span /= 1000;
		int seconds = (int) (span % 60);
		span /= 60;
		int minutes = (int) (span % 60);
		span /= 60;
		int hours = (int) (span);
		DecimalFormat format = new DecimalFormat("00");
		return format.format(hours) + ":" + format.format(minutes) + ":"
				+ format.format(seconds);
	}

	/**
	 * English symbols make the decimal separator a dot regardless of the default locale.
	 */
	private static final DecimalFormat format = new DecimalFormat("0.00000",
			new DecimalFormatSymbols(new Locale("en")));
	private static final DecimalFormat formatSci = new DecimalFormat(
			"00000.###E0", new DecimalFormatSymbols(new Locale("en")));
	public static String format(double x) {
		return format.format(x);
	}

	private static final SimpleDateFormat DATE_SEC = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss Z");

	public static final String formatDateSec(Date date) {
		return DATE_SEC.format(date);
	}

	/**
	 * Tries the slash pattern first, then the same pattern with dots, and returns null when both
	 * fail.
	 */
	public static final Date parseDateSec(String source) {
		if (source == null)
			return null;
		try {
			return DATE_SEC.parse(source);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z")
						.parse(source);
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	private static final SimpleDateFormat DATE_DAY = new SimpleDateFormat(
			"yyyy/MM/dd");

	public static final String formatDateDay(Date date) {
		return date != null ? DATE_DAY.format(date) : null;
	}

	/**
	 * Dates more than 150 days away from now, in either direction, show the year; nearer dates
	 * show the time of day instead.
	 */
	public static final String formatDateSmart(Date date) {
		if (date == null)
			return null;
		long fiveMonths = 5 * 30 * 24 * 3600 * 1000L;
		if (Math.abs(date.getTime() - System.currentTimeMillis()) > fiveMonths) {
			return new SimpleDateFormat("d.M. yyyy").format(date);
		} else
			return new SimpleDateFormat("d.M. HH:mm").format(date);
	}

	public static final Date parseDateDay(String source) {
		if (source == null)
			return null;
		try {
			return DATE_DAY.parse(source);
		} catch (ParseException e) {
			return null;
		}
	}

	private static final SimpleDateFormat DATE_DAY_REV = new SimpleDateFormat(
			"dd/MM/yyyy");

	public static final String formatDateDayRev(Date date) {
		return DATE_DAY_REV.format(date);
	}

	public static final Date parseDateDayRev(String source) {
		if (source == null)
			return null;
		try {
			return DATE_DAY_REV.parse(source);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Zero and magnitudes strictly between 0.00001 and 100000 use five fixed decimals with
	 * trailing zeros trimmed, so 2.5 goes from "2.50000" to "2.5" and "-0" becomes "0". Other
	 * values use scientific notation.
	 */
	public static String toString(double number) {
		double a = Math.abs(number);
		if (a == 0 || !(a <= 0.00001 || a >= 100000)) {
			String num = format.format(number);
			if (num.contains(".") && !num.contains("E")) {
				while (num.endsWith("0"))
					num = num.substring(0, num.length() - 1);
				if (num.endsWith("."))
					num = num.substring(0, num.length() - 1);
			}
			if (num.equals("-0"))
				return "0";
			return num;
		} else
			return formatSci.format(number);
	}
	
	/**
	 * Patterns are tried in order and the first successful parse is returned. If all fail, the
	 * last ParseException is thrown; with no patterns, ex stays null and throwing it raises a
	 * NullPointerException.
	 */
	public static Date parseDate(String text, String... formats) throws ParseException {
		ParseException ex = null;
		for (String format: formats) {
			try {
				return new SimpleDateFormat(format).parse(text);
			} catch (ParseException e) {
				ex = e;
			}
		}
		throw ex;
	}


}
