/*
 * Static helpers that compose regex text, wrapping each piece in a non-capturing group so combined
 * pieces keep their precedence and add no capture groups.
 */
package org.jallerex.utils.regex;

import org.jallerex.utils.lang.StringUtils;

public class RegexConstructor {
    protected static String opt(String operand) {
        // The possessive ?+ never gives back an optional part once it has matched.
        return par(operand) + "?+";
    }

    protected static String or(String... operands) {
        return par(StringUtils.join(operands, "|"));
    }

    protected static String par(String operand) {
        return "(?:" + operand + ")";
    }
}
