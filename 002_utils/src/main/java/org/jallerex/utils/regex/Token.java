/*
 * Immutable pair of a token type and the text it matched; isIgnorable asks the type.
 */
package org.jallerex.utils.regex;

/**
 * A piece of text that RegexTokenizer matched, with its type.
 */
public class Token {
    private final TokenType type;
    private final String value;

    public Token(TokenType type, String value) {
        this.type = type;
        this.value = value;
    }

    public TokenType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isIgnorable() {
        return type.isIgnorable();
    }

    @Override
    public String toString() {
        // Type and text separated by a space, for debugging output.
        return type + " " + value;
    }
}
