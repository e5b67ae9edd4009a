/*
 * Base for recursive-descent parsers that read tokens from a RegexTokenizer supplied by the
 * subclass. The token field holds the next significant token, with ignorable tokens skipped, or
 * null at end of input. Subclasses implement parseTopLevel using follows, skip and compare to
 * inspect and consume that token. parse calls parseTopLevel until input runs out, and close closes
 * the tokenizer.
 */
package org.jallerex.utils.regex;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import org.jallerex.utils.lang.StringUtils;

public abstract class RegexParser {
    private RegexTokenizer<?> tokenizer;
    protected Token token;

    /**
     * The tokenizer is created and the first token read here, so createTokenizer runs before any
     * subclass field initializers and can rely only on its argument.
     */
    public RegexParser(Reader reader) throws IOException {
        tokenizer = createTokenizer(reader);
        nextToken();
    }

    protected abstract RegexTokenizer<?> createTokenizer(Reader reader) throws IOException;

    protected Token nextToken() {
        // Returns the token being consumed, not the new lookahead, which is how compare can hand
        // back the matched token.
        Token oldToken = token;
        do {
            token = tokenizer.nextToken();
        } while (token != null && token.isIgnorable());
        return oldToken;
    }

    public RegexParser parse() {
        // parseTopLevel must consume at least one token per call, or this loop never ends.
        while (token != null) {
            parseTopLevel();
        }
        return this;
    }

    private static class ParseException extends RuntimeException {
        public ParseException(String message) {
            super(message);
        }
    }

    protected boolean skip(TokenType type) {
        if (token != null && token.getType() == type) {
            nextToken();
            return true;
        }
        return false;
    }

    protected Token compare(TokenType type) {
        if (token != null && type == token.getType()) {
            return nextToken();
        } else {
            throw error("expected " + type + ", got " + (token != null ? token.getValue() : "nothing"));
        }
    }

    protected Token compare(TokenType... types) {
        if (token != null && Arrays.asList(types).contains(token.getType())) {
            return nextToken();
        } else {
            throw error("expected " + StringUtils.join(types, " or "));
        }
    }

    protected boolean follows(TokenType... types) {
        if (token != null && Arrays.asList(types).contains(token.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Matches on the token's text rather than its type.
     */
    protected boolean follows(String... types) {
        if (token == null) {
            return false;
        }
        for (String type : types) {
            if (token.getValue().equals(type)) {
                return true;
            }
        }
        return false;
    }


    protected ParseException error(String mess) {
        // Throws instead of returning; the return type lets callers write throw error(...) so the
        // compiler sees that the branch ends.
        throw new ParseException(mess);
    }

    protected abstract void parseTopLevel();

    public void close() throws IOException {
        tokenizer.close();
    }


}
