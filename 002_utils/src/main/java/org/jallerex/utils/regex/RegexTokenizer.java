/*
 * Splits a character stream into tokens by combining the registered token types' patterns into one
 * alternation of anchored capturing groups, then matching it at the start of a lazily filled
 * buffer. Token types must be added with addTokens before the first nextToken, since the combined
 * pattern is compiled once on first use. Each nextToken matches at the current position, takes the
 * type of the first group that matched, and removes the matched characters from the buffer. A type
 * whose pattern is the sentinel string serves as the fallback for a single unmatched character.
 */
package org.jallerex.utils.regex;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;

public class RegexTokenizer<T extends TokenType> {
    /**
     * Length that the buffer view reports, which bounds how far a match can look ahead and so caps
     * the length of a token.
     */
    private static final int MAX_TOKEN_LENGTH = 65536;

    /**
     * Order matters: when several patterns match at the same position, the earliest registered one
     * wins, not the longest.
     */
    private ArrayList<TokenType> tokens = new ArrayList<TokenType>();
    private CharSequence sequence;
    private Reader reader;

    public RegexTokenizer(Reader reader) {
        this.reader = reader;
    }

    private TokenType notRecognizedToken;

    private void addToken(TokenType token) {
        // A type with this pattern is kept aside rather than joined into the combined pattern.
        if (token.getPattern().equals("#not recogized#")) {
            notRecognizedToken = token;
        } else {
            tokens.add(token);
        }
    }

    public RegexTokenizer<T> addTokens(T... tokens) {
        for (TokenType t : tokens) {
            addToken(t);
        }
        return this;
    }

    private StringBuffer buffer = new StringBuffer();
    private Pattern pattern;

    public Token nextToken() {
        CharSequence sequence = getSequence();
        // '\uffff' is what the reader's end of stream (-1) becomes as a char
        if (sequence.charAt(0) == '\uffff') {
            return null;
        }
        Matcher matcher = getPattern().matcher(sequence);
        if (matcher.find()) {
            String value = matcher.group();
            // Group k maps to tokens entry k-1, so token patterns must not contain capturing
            // groups of their own; a pattern that matches the empty string yields an empty token
            // and consumes nothing.
            Token token = new Token(tokens.get(getActiveGroup(matcher) - 1), value);
            discard(value.length());
            return token;
        }
        char c = sequence.charAt(0);
        if (c == '\uffff') {
            return null;
        }
        if (notRecognizedToken == null) {
            throw new IllegalArgumentException("token not recognized " + c);
        }
        // With a fallback type, one character is consumed and returned as a one-character token of
        // that type; without one, IllegalArgumentException stops tokenizing.
        discard(1);
        return new Token(notRecognizedToken, String.valueOf(c));
    }

    public Token nextTokenNoWhitespace() {
        Token token;
        do {
            token = nextToken();
        } while (token != null && token.isIgnorable());
        return token;
    }


    /**
     * Returns the number of the first group that took part in the match, or -1 when none did;
     * callers subtract 1 to index their rule lists.
     */
    public static int getActiveGroup(Matcher matcher) {
        int count = matcher.groupCount();
        for (int i = 1; i <= count; i++) {
            if (matcher.group(i) != null) {
                return i;
            }
        }
        return -1;
    }

    private CharSequence getSequence() {
        if (sequence == null) {
            // lazily fills the buffer from the reader as characters are requested
            sequence = new CharSequence() {
                @Override
                public int length() {
                    return MAX_TOKEN_LENGTH;
                }

                @Override
                public char charAt(int index) {
                    try {
                        while (buffer.length() <= index) {
                            buffer.append((char) reader.read());
                        }
                        return buffer.charAt(index);
                    } catch (IOException e) {
                        throw Exceptions.wrap(e);
                    }
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    // Reads the buffer directly; the matcher has already loaded this range through
                    // charAt while matching.
                    return buffer.subSequence(start, end);
                }

                @Override
                public String toString() {
                    return buffer.toString();
                }
            };

        }
        return sequence;
    }

    private void discard(int length) {
        // Dropping consumed characters keeps index 0 at the next unread character, so each match
        // starts at position 0 of the buffer.
        buffer.delete(0, length);
    }

    private Pattern getPattern() {
        if (pattern == null) {
            String patternText =
                    "(" + StringUtils.join(CollectionUtils.transform(tokens,
                            new CollectionUtils.Transformer<TokenType, String>() {
                                public String transform(TokenType value) {
                                    // The caret anchors each alternative at the start of the
                                    // buffer, so find cannot skip ahead to a later match.
                                    return "^" + value.getPattern();
                                }
                            }), ")|(") + ")";
            pattern = Pattern.compile(patternText);
        }
        return pattern;
    }

    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }


}
