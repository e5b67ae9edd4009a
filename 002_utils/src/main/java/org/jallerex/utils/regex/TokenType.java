package org.jallerex.utils.regex;

/**
 * A kind of token for RegexTokenizer, usually an enum constant: the regex that matches it and
 * whether parsers skip it (e.g. white space).
 */
public interface TokenType {
    String getPattern();

    boolean isIgnorable();
}
