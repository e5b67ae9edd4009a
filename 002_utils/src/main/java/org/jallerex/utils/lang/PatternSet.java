package org.jallerex.utils.lang;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jallerex.utils.io.IOUtils;

/**
 * Pattern group to be used for inclusion/exclusion checks.
 */
public class PatternSet {

    /**
     * Both lists stay null until the first pattern of that kind is added. A null list puts no
     * constraint on matching.
     */
    private ArrayList<Pattern> includeSet;

    private ArrayList<Pattern> excludeSet;

    private boolean caseSensitive;

    /**
     * Case sensitivity follows the filesystem unless it is given explicitly.
     */
    public PatternSet() {
        this.caseSensitive = IOUtils.caseSensitiveFs();
    }

    public PatternSet(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public PatternSet(boolean caseSensitive, String... include) {
        this.caseSensitive = caseSensitive;
        addInclude(include);
    }

    /**
     * @param patterns list of patterns in SimpleRegEx format (case ignored on non-case-sensitive filesystems, e.g. windows)
     */
    public void addInclude(String... patterns) {
        if (patterns == null)
            return;

        for (String pattern : patterns)
            includeSet = addSet(includeSet, pattern, true);
    }

    /**
     * @param pattern pattern in Regex format (matched against lowercased text on non-case-sensitive filesystems, e.g. windows)
     */
    public void addIncludeRegex(String pattern) {
        includeSet = addSet(includeSet, pattern, false);
    }

    /**
     * @param pattern pattern in Regex format (matched against lowercased text on non-case-sensitive filesystems, e.g. windows)
     */
    public void addExcludeRegex(String pattern) {
        excludeSet = addSet(excludeSet, pattern, false);
    }

    public void addExclude(String... patterns) {
        if (patterns == null)
            return;

        for (String pattern : patterns)
            excludeSet = addSet(excludeSet, pattern, true);
    }

    private ArrayList<Pattern> addSet(ArrayList<Pattern> set, String pattern, boolean escape) {
        if (set == null)
            set = new ArrayList<Pattern>();
        set.add(Pattern.compile(escape ? escape(pattern) : pattern));
        return set;
    }

    /**
     * Foo*foo.txt will map to Foo.*foo\.txt
     * Foo?foo.txt will map to Foo.foo\.txt
     * If case-insensitivity is set, it will perform case normalization as well. 
     */
    private String escape(String pattern) {
        // Simple patterns are lowercased here to meet the lowercased text in matches(). Regex
        // patterns are not, so they must already be written in lowercase on a case-insensitive
        // set.
        if (!caseSensitive)
            pattern = pattern.toLowerCase();

        return StringUtils.simpleRegexToRegex(pattern);
    }

    public boolean matches(String pattern) {
        if (!caseSensitive)
            pattern = pattern.toLowerCase();

        // Backslashes become '/' after lowercasing, so patterns should be written with '/'.
        pattern = pattern.replace('\\', '/');

        // empty set matches any pattern
        if (includeSet == null && excludeSet == null)
            return true;

        // The text must match at least one include pattern. A match in the exclude set then
        // overrides it.
        if (includeSet != null) {
            if (!matches(includeSet, pattern))
                return false;
        }

        if (excludeSet != null && !excludeSet.isEmpty()) {
            if (matches(excludeSet, pattern))
                return false;
        }

        return true;
    }

    private boolean matches(ArrayList<Pattern> set, String text) {
        for (Pattern p : set) {
            // matches() requires the whole text to match, not just a substring.
            if (p.matcher(text).matches())
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (includeSet != null) {
            for (Pattern p : includeSet)
                b.append("[i] " + p.toString()).append("\n");
        }

        if (excludeSet != null) {
            for (Pattern p : excludeSet)
                b.append("[e] " + p.toString()).append("\n");
        }
        return b.toString();
    }
}
