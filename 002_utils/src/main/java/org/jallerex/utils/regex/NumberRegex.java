/*
 * Composes, from the RegexConstructor helpers, the text of a regex for decimal numbers with an
 * optional sign, fraction and exponent, and caches a single compiled Pattern of it.
 */
package org.jallerex.utils.regex;

import java.util.regex.Pattern;

public class NumberRegex extends RegexConstructor {
    private static Pattern pattern;


    public static String getNumberRegexText() {
        // Accepts forms such as "-12.5e3", "+7", "3." and ".5"; every group is non-capturing, so
        // the pattern adds no capture groups to a regex it is embedded in.
        return opt(sign()) +
               par(floatingConst());
    }

    public static String getPositiveNumberRegexText() {
        return floatingConst();
    }

    /**
     * Synchronized so that concurrent first callers share one compiled instance.
     */
    public static synchronized Pattern getNumberRegex() {
        if (pattern == null) {
            pattern = Pattern.compile(getNumberRegexText());
        }
        return pattern;
    }

    private static String floatingConst() {
        return par(fractional()) +
               opt(exponent());
    }

    private static String exponent() {
        return par("e|E") +
               opt(sign()) +
               "\\d++";
    }

    private static String fractional() {
        return or(
                par("\\d++\\.\\d*+"),
                par("\\.?+\\d++")
        );
    }

    private static String sign() {
        return or("\\+", "-");
    }
}
