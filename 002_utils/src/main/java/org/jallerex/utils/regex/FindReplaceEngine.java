/*
 * Replaces several patterns in one pass by joining them into a single alternation with one
 * capturing group per rule, then using the number of the group that matched to pick the
 * replacement. The constructor takes literal search strings, addRule appends a raw regex, and
 * regexReplace scans the text from left to right.
 */
package org.jallerex.utils.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.StringUtils;

public class FindReplaceEngine {
    private Pattern pattern;
    private String[] replacements;

    /**
     * Arguments alternate search text and replacement, for example "cat", "dog", "mat", "floor";
     * an odd count throws IllegalArgumentException. Search texts are regex-escaped, so they match
     * literally.
     */
    public FindReplaceEngine(String... patternReplacements) {
        if ((patternReplacements.length & 1) == 1) {
            throw new IllegalArgumentException("even number expected");
        }
        StringBuilder b = new StringBuilder();
        // Slot k holds the replacement for capturing group k+1.
        replacements = new String[patternReplacements.length / 2];
        for (int i = 0; i < patternReplacements.length; i += 2) {
            if (i != 0) {
                b.append('|');
            }
            b.append('(').append(StringUtils.regexEscape(patternReplacements[i])).append(')');
            replacements[i / 2] = patternReplacements[i + 1];
        }
        pattern = Pattern.compile(b.toString());
    }

    public void addRule(String regex, String replacement) {
        // An empty existing pattern gets no leading '|'; this regex is not escaped, and
        // replacement slots stay aligned with group numbers only while each rule adds exactly one
        // capturing group.
        pattern = Pattern.compile(pattern.toString().length() > 0
                ? pattern.toString() + "|(" + regex + ")" : "(" + regex + ")");
        replacements = ArrayUtils.addValue(replacements, replacement);
    }

    public String regexReplace(String text) {
        StringBuilder b = new StringBuilder();
        Matcher matcher = pattern.matcher(text);
        b.setLength(0);
        int prev = 0;
        // Text between matches is copied unchanged; at a given position the earliest rule that
        // matches wins, because Java tries alternation branches in order. In the test, "cat"
        // matches group 1 and "mat" matches group 2, giving "a dog is on the floor".
        while (matcher.find()) {
            b.append(text.substring(prev, matcher.start()));
            // The replacement is inserted verbatim rather than as a Matcher template, so '$' and
            // '\' have no special meaning in it.
            b.append(replacements[RegexTokenizer.getActiveGroup(matcher) - 1]);
            prev = matcher.end();
        }
        b.append(text.substring(prev));
        return b.toString();
    }

    public static void main(String[] args) {
        testRegexReplace();
    }

    private static void testRegexReplace() {
        testRegexReplace("a cat is on the mat", "a dog is on the floor", "cat", "dog", "mat", "floor");
    }

    /**
     * Throws InternalError showing both strings when the engine's output differs from the expected
     * one.
     */
    private static void testRegexReplace(String text, String result, String... patternReplacements) {
        FindReplaceEngine engine = new FindReplaceEngine(patternReplacements);
        if (!engine.regexReplace(text).equals(result)) {
            throw new InternalError(text + " -> " + result + " vs " + engine.regexReplace(text));
        }
    }
}
