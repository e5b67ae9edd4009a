/*
 * Static string helpers: splitting and joining, cutting text around delimiters, line-break
 * detection and normalisation, case-style conversion, strict charset encoding and decoding,
 * tokenising, glob and path rewriting, locale parsing, random tokens, and a line diff built on
 * LongestCommonSubsequence. Most methods are stateless and call each other: the join overloads
 * funnel into the Iterator or Iterable forms, removeQuotes into removeHead and removeTail, and
 * compareTexts into updateEol. The shared state is a lazily cached system line separator and one
 * SecureRandom with a 12-byte buffer, which only the synchronized token methods touch.
 */
package org.jallerex.utils.lang;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.jallerex.utils.algorithms.LongestCommonSubsequence;
import org.jallerex.utils.io.IOUtils;

public class StringUtils {

	/**
	 * Categories used by getCharClass and tokenize: content is letters, digits, underscore and an
	 * inner apostrophe; space is blank, no-break space and tab; everything else, newlines
	 * included, is punct.
	 */
	public static enum CharClass {content, punct, space}

	/**
	 * Breaks are ascending offsets into text and yield breaks.length+1 pieces; for example
	 * "abcdef" with {2,4} gives "ab", "cd", "ef".
	 */
	public static String[] split(String text, int[] breaks) {
		ArrayList<String> list = new ArrayList<String>();
		int last = 0;
		for (int i=0;i<breaks.length;i++) {
			list.add(text.substring(last, breaks[i]));
			last = breaks[i];
		}
		list.add(text.substring(last));
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Walks back from maxLen-3 to the nearest whitespace so the cut falls between words, keeping
	 * the result within maxLen once "..." is added. For "hello world foo" with maxLen 10, x goes
	 * 7, 6, 5 and stops on the blank, giving "hello...". Expects maxLen of at least 3.
	 */
	public static String shorten(String text, int maxLen) {
		if (text == null)
			return null;
		if (text.length() <= maxLen)
			return text;
		int x = maxLen - 3;
		while (x > 0 && !Character.isWhitespace(text.charAt(x)))
			x--;
		// No whitespace found after index 0, so the text is cut hard at maxLen-3.
		if (x == 0)
			return text.substring(0, maxLen-3) + "...";
		else
			return text.substring(0, x) + "...";
	}
	
	public static String getStackTrace(Throwable e) {
		StringWriter w = new StringWriter();
		PrintWriter p = new PrintWriter(w);
		e.printStackTrace(p);
		String trace = w.getBuffer().toString();
		return trace;
	}
	
	/**
	 * Throwing and catching captures the current call stack; the first frame shown is this method
	 * itself.
	 */
	public static String getStackTrace() {
		try {
			throw new Exception();
		}
		catch (Exception e) {
			return getStackTrace(e);
		}
	}
	
	public static String getCaller(int depth) {
		return getCaller(depth, 1);
	}
	
	/**
	 * The trace is split on "\n" and the offset 3 skips the "java.lang.Exception" header plus the
	 * frames of getStackTrace() and this method, so depth 0 is this method's direct caller.
	 * Through getCaller(int), that method's own frame sits at depth 0. The count is clamped to the
	 * end of the trace, and a depth past the end gives a negative count and an empty string.
	 */
	public static String getCaller(int depth, int length) {
		String[] trace = getStackTrace().split("\n");
		depth += 3;
		return join(trace, "\n", depth, Math.min(depth + length, trace.length) - depth);
	}
	
	public static String getCurrentStackTrace() {
		return getStackTrace(new Exception());
	}
	
	/**
	 * Only one copy of head is removed; null text gives null, for example "./a" with "./" gives
	 * "a".
	 */
	public static String removeHead(String text, String head) {
		if (text == null)
			return null;
		return text.startsWith(head) ? text.substring(head.length()) : text;
	}
	
	/**
	 * The prefix test is delegated to StringNC, and the removed length is head.length().
	 */
	public static String removeHeadNC(String text, String head) {
		return new StringNC(text).startsWith(head) ? text.substring(head.length()) : text;
	}
	
	/**
	 * Strips one copy only, so "a//" with "/" gives "a/".
	 */
	public static String removeTail(String text, String tail) {
		return text.endsWith(tail) ? text.substring(0, text.length() - tail.length()) : text;
	}
	
	/**
	 * The first tail in argument order that matches wins and only it is removed: "file.tar.gz"
	 * with ".gz", ".tar.gz" gives "file.tar". A call with exactly one tail resolves to the
	 * non-varargs overload above.
	 */
	public static String removeTail(String text, String... tails) {
		for (String t : tails)
			if (text.endsWith(t))
				return text.substring(0, text.length() - t.length());
		return text;
	}

	/**
	 * Leaves text unchanged when it already starts with head, so repeated calls add head once.
	 */
	public static String addHead(String text, String head) {
		if (text == null)
			return null;
		return text.startsWith(head) ? text : head + text;
	}
	
	public static String addTail(String text, String tail) {
		return text.endsWith(tail) ? text : text + tail;
	}
	
	public static String addTailNC(String text, String tail) {
		return new StringNC(text).endsWith(tail) ? text : text + tail;
	}

	public static String removeQuotes(String text) {
		return removeQuotes(text, "\"");
	}
	
	/**
	 * Tail and head are stripped independently, so an unbalanced "\"abc" still becomes "abc", and
	 * a lone quote becomes "".
	 */
	public static String removeQuotes(String text, String quote) {
		return removeHead(removeTail(text, quote), quote);
	}
	
	public static String removeQuotes(String text, String head, String tail) {
		return removeHead(removeTail(text, tail), head);
	}
	
	/**
	 * A count of zero or less yields "".
	 */
	public static String createString(char pad, int count) {
		StringBuilder b = new StringBuilder();
		for (int i=0;i<count;i++)
			b.append(pad);
		return b.toString();
	}
	
	public static String createString(String pad, int count) {
		StringBuilder b = new StringBuilder();
		for (int i=0;i<count;i++)
			b.append(pad);
		return b.toString();
	}
	
	/**
	 * Each entry is rendered with Map.Entry.toString, in the map's own iteration order.
	 */
	public static <K,V> String join(Map<K,V> map, String delim) {
		StringBuilder b = new StringBuilder();
		BooleanGauge first = new BooleanGauge(true);
		for (Map.Entry<K, V> e : map.entrySet())
			b.append(first.reset() ? "" : delim).append(e.toString());
		return b.toString();
	}
	
	/**
	 * Skips the first start elements, then takes at most length elements; a negative length means
	 * no limit. For [a,b,c,d] with start 1 and length 2 the result is "b,c". Null elements appear
	 * as "null".
	 */
	public static <T> String join(Iterator<T> iter, String delim, int start, int length) {
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		while (iter.hasNext()) {
			T element = iter.next();
			if (start != 0) {
				start--;
				continue;
			}
			if (length == 0)
				break;
			if (length > 0)
				length--;
			if (first)
				first = false;
			else
				buffer.append(delim);
			buffer.append(String.valueOf(element));
		}
		return buffer.toString();
	}
	
	public static <T> String join(Iterator<T> iter, String delim) {
		return join(iter, delim, 0, -1);
	}
	
	/**
	 * Calls toString directly, so a null element throws NullPointerException.
	 */
	public static <T> String join(Enumeration<T> iter, String delim) {
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		while (iter.hasMoreElements()) {
			T element = iter.nextElement();
			if (first)
				first = false;
			else
				buffer.append(delim);
			buffer.append(element.toString());
		}
		return buffer.toString();
	}
	
	public static <T> String join(Iterable<T> list, String delim) {
		return join(list.iterator(), delim);
	}
	
	public static <T> String join(Collection<T> list, String delim, int start, int length) {
		return join(list.iterator(), delim, start, length);
	}
	
	public static <T> String join(Collection<T> list, String delim, int start) {
		return join(list.iterator(), delim, start, -1);
	}
	
	/**
	 * Joins everything from start to the end of the array.
	 */
	public static <T> String join(T[] array, String delim, int start) {
		return join(array, delim, start, array.length - start);
	}
	
	/**
	 * No clamping: start+length must not exceed the array length. Null elements append "null".
	 */
	public static <T> String join(T[] array, String delim, int start, int length) {
		StringBuilder buffer = new StringBuilder();
		for (int i=start;i<start+length;i++) {
			if (i > start)
				buffer.append(delim);
			buffer.append(array[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * The cast picks the Iterable overload rather than the Collection ones.
	 */
	public static <T> String join(T[] array, String delim) {
		if (array == null)
			return null;
		return join((Iterable<T>)Arrays.asList(array), delim);
	}
	
	public static <T> String join(String delim, T... array) {
		return join((Iterable<T>)Arrays.asList(array), delim);
	}
	
	/**
	 * Each element is passed through the transformer via CollectionUtils.transform before joining.
	 */
	public static <T> String join(T[] array, String delim, CollectionUtils.Transformer<T,?> transforer) {
		return join((Iterable<?>)CollectionUtils.transform(Arrays.asList(array), transforer), delim);
	}
	
	public static <T> String join(Collection<T> col, String delim, CollectionUtils.Transformer<T,?> transforer) {
		return join((Iterable<?>)CollectionUtils.transform(col, transforer), delim);
	}
	
	public static String getBefore(String text, String delim) {
		return getBefore(text, delim, null);
	}
	
	/**
	 * Null text gives null whatever def is; a missing delimiter gives def.
	 */
	public static String getBefore(String text, String delim, String def) {
		if (text == null)
			return null;
		int x = text.indexOf(delim);
		return x != -1 ? text.substring(0, x) : def;
	}
	
	/**
	 * Recurses on the text after each delimiter and glues the consumed part back on. For "a.b.c.d"
	 * with "." and occurrence 2: x is 1, the rest is "b", and the result is "a.b". Fewer
	 * delimiters than occurrence gives def, and occurrence 0 or less gives null.
	 */
	public static String getBefore(String text, String delim, int occurrence, String def) {
		if (text == null || occurrence <= 0)
			return null;
		if (occurrence == 1)
			return getBefore(text, delim, def);
		int x = text.indexOf(delim);
		if (x == -1)
			return def;
		String rest = getBefore(text.substring(x + delim.length()), delim, occurrence-1, null);
		return rest != null ? text.substring(0, x + delim.length()) + rest : def;
	}
	
	/**
	 * Drops one delimiter per level, so "a.b.c.d" with occurrence 2 gives "c.d".
	 */
	public static String getAfter(String text, String delim, int occurrence, String def) {
		if (text == null || occurrence <= 0)
			return null;
		if (occurrence == 1)
			return getAfter(text, delim, def);
		int x = text.indexOf(delim);
		if (x == -1)
			return def;
		return getAfter(text.substring(x + delim.length()), delim, occurrence-1, def);
	}
	
	public static String getBetween(String text, String start, String end) {
		return getBetween(text, start, end, null);
	}
	
	/**
	 * End is searched only after the whole start token, so start and end may be the same string:
	 * "'x'" with "'" gives "x". Text must not be null.
	 */
	public static String getBetween(String text, String start, String end, String def) {
		int x = text.indexOf(start);
		if (x == -1)
			return def;
		int y = text.indexOf(end, x + start.length());
		if (y == -1)
			return def;
		return text.substring(x + start.length(), y);
	}
	
	/**
	 * Uses the last occurrence: "a/b/c" with "/" gives "a/b".
	 */
	public static String getBeforeLast(String text, String delim, String def) {
		int x = text.lastIndexOf(delim);
		return x != -1 ? text.substring(0, x) : def;
	}
	
	public static String getAfter(String text, String delim) {
		return getAfter(text, delim, null);
	}
	
	/**
	 * Uses the first occurrence, skipping the whole delimiter.
	 */
	public static String getAfter(String text, String delim, String def) {
		int x = text.indexOf(delim);
		return x != -1 ? text.substring(x + delim.length()) : def;
	}
	
	/**
	 * Returns null when delim is absent; "a/b/c" with "/" gives "c".
	 */
	public static String getAfterLast(String text, String delim) {
		int x = text.lastIndexOf(delim);
		return x != -1 ? text.substring(x + delim.length()) : null;
	}
	
	public static String getAfterLast(String text, String delim, String def) {
		int x = text.lastIndexOf(delim);
		return x != -1 ? text.substring(x + delim.length()) : def;
	}
	
	/**
	 * Length of the line break starting at index: 2 for "\r\n" or "\n\r", 1 for a lone CR or LF,
	 * and 0 for any other character or an index at or past the end.
	 */
	public static int getEofLength(String content, int index) {
		if (index < content.length()) {
			if (content.charAt(index) == '\r') {
				if (index+1 < content.length() && content.charAt(index + 1) == '\n')
					return 2;
				return 1;
			}
			else if (content.charAt(index) == '\n') {
				if (index+1 < content.length() && content.charAt(index + 1) == '\r')
					return 2;
				return 1;
			}
			else
				return 0;
		}
		else
			return 0;
	}
	
	public static String detectEol(String content) {
		return detectEol(content, "\r\n");
	}
	
	/**
	 * Lazily computed cache; concurrent first calls each compute the same string.
	 */
	private static String systemEol;
	
	public static String getSystemEol() {
		if (systemEol == null) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			// Records what PrintWriter.println actually writes, which is the platform line
			// separator.
			writer.println();
			systemEol = stringWriter.getBuffer().toString(); 
		}
		return systemEol;
	}
	
	/**
	 * Only the first break in the content decides the style; "\n\r" is recognised as a pair, like
	 * "\r\n".
	 */
	public static String detectEol(String content, String def) {
		for (int i=0;i<content.length();i++) {
			char c = content.charAt(i);
			if (c == '\n')
				return i + 1 < content.length() && content.charAt(i+1) == '\r' ? "\n\r" : "\n";
			else if (c == '\r') 
				return i + 1 < content.length() && content.charAt(i+1) == '\n' ? "\r\n" : "\r";
		}
		return def;
	}
	
	/**
	 * Rewrites only breaks of the style found first to "\n". For "a\r\nb\r\nc" the break "\r\n"
	 * becomes the regex "\\r\\n", giving "a\nb\nc". Breaks of other styles stay as they are.
	 */
	public static String updateEol(String data) {
		String eol = detectEol(data, null);
		if (eol == null)
			return data;
		// The break characters are turned into their regex escape forms before being used as a
		// pattern.
		eol = eol.replaceAll("\n", "\\\\n");
		eol = eol.replaceAll("\r", "\\\\r");
		return data.replaceAll(eol, "\n");
	}
	
	/**
	 * Returns the index of the next CR or LF at or after index, or the content length, so the
	 * result can serve directly as a substring end.
	 */
	public static int findEol(String content, int index) {
		for (int i=index;i<content.length();i++)
			if (content.charAt(i) == '\r' || content.charAt(i) == '\n')
				return i;
		return content.length();
	}
	
	
	/**
	 * Lowercases everything after the first character: "hELLO wORLD" becomes "Hello world".
	 */
	public static String convertToSentenceCase(String text) {
		if (text == null || text.length() == 0) return text;
		return Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase();
	}
	
	/**
	 * i.e. exampleString
	 */
	public static String convertToCase_xX(String text) {
		// Drops every non-alphanumeric character, lowercases all letters inside a word and
		// uppercases each word start except the first: "HTTP server-name" becomes
		// "httpServerName".
		StringBuilder buffer = new StringBuilder();

		//create a boolean switch
		boolean word = false;
		// Forces the very first word to start in lowercase, because word is still false there.
		boolean first = true;
		//cycle through each individual character appending them in the correct order
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);

			//if it is a letter or digit
			if (Character.isLetterOrDigit(c)) {
				//Use the word toggle to decide whether to lowercase or uppercase a letter
				if (word || first){
					buffer.append(Character.toLowerCase(c));
				}
				else {
					buffer.append(Character.toUpperCase(c));
				}
				//Set the word toggle to true
				word = true;
				first = false;
			}
			else {
				//We are no longer on a word
				word = false;
			}

		}

		return buffer.toString();
	}
	
	/**
	 * i.e. ExampleString
	 */
	public static String convertToCase_XxXx(String text) {
		// Same scan as convertToCase_xX, but every word start is uppercased: "my_var2x" becomes
		// "MyVar2x".
		StringBuilder buffer = new StringBuilder();

		//create a boolean switch
		boolean word = false;
		//cycle through each individual character appending them in the correct order
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);

			//if it is a letter or digit
			if (Character.isLetterOrDigit(c)) {
				//Use the word toggle to decide whether to lowercase or uppercase a letter
				if (!word) {
					buffer.append(Character.toUpperCase(c));
				}
				else {
					buffer.append(Character.toLowerCase(c));
				}
				//Set the word toggle to true
				word = true;
			}
			else {
				//We are no longer on a word
				word = false;
			}

		}

		return buffer.toString();
	}
	
	/**
	 * Puts a space before each uppercase letter except at index 0 and lowercases everything:
	 * "myVarName" becomes "my var name", and each capital in a run gets its own space.
	 */
	public static String xX_toLowercase(String text) {
		if (text == null) return null;
		StringBuilder buffer = new StringBuilder();

		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);

			if (Character.isUpperCase(c)) {
				if (i > 0) buffer.append(' ');
			}
			else {
				c = Character.toLowerCase(c);
			}
			buffer.append(Character.toLowerCase(c));
		}

		return buffer.toString();
	}
	
	/**
	 * Puts an underscore before each inner uppercase letter and uppercases the rest: "myVarName"
	 * becomes "MY_VAR_NAME".
	 */
	public static String xX_toBarSyntax(String text) {
		if (text == null) return null;
		StringBuilder buffer = new StringBuilder();

		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);

			if (Character.isUpperCase(c)) {
				if (i > 0) buffer.append('_');
			}
			else {
				c = Character.toUpperCase(c);
			}
			buffer.append(c);
		}

		return buffer.toString();
	}
	
	/**
	 * Shifts by 16 for every character, then adds the digit value; "1F" gives 1*16+15 = 31.
	 * Characters outside 0-9, a-f and A-F add nothing but still shift, so "1g" gives 16. Long
	 * arithmetic wraps past 16 digits.
	 */
	public static long hexToInt(String s) {
		long c = 0;
		for (int i=0;i<s.length();i++) {
			c *= 16;
			int ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				c += ch - '0';
			else if (ch >= 'a' && ch <= 'f')
				c += ch - 'a' + 10;
			else if (ch >= 'A' && ch <= 'F')
				c += ch - 'A' + 10;
		}
		return c;
	}
	
	/**
	 * Keeps input order; capacity is sized for the case where every value matches.
	 */
	public static ArrayList<String> selectPrefixMatches(String prefix, String[] values) {
		ArrayList<String> matches = new ArrayList<String>(values.length);
		for (int i=0;i<values.length;i++)
			if (values[i].startsWith(prefix))
				matches.add(values[i]);
		return matches;
	}
	
	/**
	 * Any whitespace run, newlines included, becomes one blank: "a \n\t b " gives "a b" when
	 * trimmed.
	 */
	public static String consolidateWhitespaces(String text, boolean trim) {
		if (text == null)
			return null;
		
		String r = text.replaceAll("\\s+", " ");
		if (trim)
			r = r.trim();
		
		return r;
	}
	
	public static String consolidateWhitespaces(String text) {
		return consolidateWhitespaces(text, true);
	}
	
	public static String consolidateSpaces(String text) {
		return consolidateSpaces(text, true);
	}
	
	/**
	 * Only runs of blanks collapse and newlines survive, with the blank on each side of a newline
	 * dropped: "a   b \n  c" becomes "a b \n c", then "a b\nc".
	 */
	public static String consolidateSpaces(String text, boolean trim) {
		text = text.replaceAll(" +", " ");
		text = simpleReplace(text, "\n ", "\n");
		text = simpleReplace(text, " \n", "\n");
		if (trim)
			text = text.trim();
		
		return text;
	}
	
	/**
	 * Turns CR and LF into the two visible characters backslash-r and backslash-n, for one-line
	 * display.
	 */
	public static String replaceControlChars(String text) {
		return text.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
	}
	
	/**
	 * Mapping by position: the character at position k of pattern becomes the character at
	 * position k of replacement, so replacement must be at least as long. "a-b_c" with "-_" and "
	 * ." gives "a b.c".
	 */
	public static String replaceChars(String text, String pattern, String replacement) {
		StringBuilder b = new StringBuilder(text.length());
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);
			int x = pattern.indexOf(c);
			b.append(x == -1 ? c : replacement.charAt(x));
		}
		return b.toString();
	}
	
	public static final Charset UTF8  = Charset.forName("UTF-8");
	public static final Charset ASCII = Charset.forName("ASCII");
	
	
	public static String asText(byte[] bytes) {
		return asText(bytes, UTF8);
	}
	
	/**
	 * Strict decoding: malformed or unmappable bytes make the result null instead of producing
	 * replacement characters.
	 */
	public static String asText(byte[] bytes, Charset charset) {
		try {
			return new String(ArrayUtils.getChars(charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes))));
		}
		catch (CharacterCodingException e) {
			return null;
		}
	}
	
	public static byte[] asBytes(String text) {
		return asBytes(text, UTF8);
	}
	
	/**
	 * Strict encoding: a character the charset cannot hold, such as a non-ASCII letter with ASCII,
	 * makes the result null.
	 */
	public static byte[] asBytes(String text, Charset charset) {
		try {
			return ArrayUtils.getBytes(charset.newEncoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.encode(CharBuffer.wrap(text)));
		}
		catch (CharacterCodingException e) {
			return null;
		}
	}
	
	
	/**
	 * Literal, non-regex replacement. Scanning resumes after each inserted replacement, so matches
	 * never overlap and replaced text is never rescanned.
	 */
	public static String simpleReplace(String text, String pattern, String replacement) {
		if (text == null)
			return null;
		
		int x = 0, y = 0;
		StringBuilder b = new StringBuilder();
		while ((x = text.indexOf(pattern, y)) != -1) {
			b.append(text.substring(y, x)).append(replacement);
			y = x + pattern.length();
		}
		b.append(text.substring(y));
		return b.toString();
	}
	
	/**
	 * Counts non-overlapping matches: "aaaa" with "aa" gives 2.
	 */
	public static int occurrenceCount(String text, String pattern) {
		int count = 0;
		for (int x=0;(x=text.indexOf(pattern, x)) != -1;x+=pattern.length())
			count++;
		return count;
	}
	
	/**
	 * No quoting is honoured; the comma and the whitespace after it separate fields, and
	 * String.split drops trailing empty fields: "a, b,,c," gives a, b, "", c.
	 */
	public static String[] parseCSV(String text) {
		return text.split(",\\s*");
	}
	
	public static String compareTexts(String text1, String text2) {
		ArrayList<String> lines1 = CollectionUtils.createList(updateEol(text1).split("\n"));
		ArrayList<String> lines2 = CollectionUtils.createList(updateEol(text2).split("\n"));
		LongestCommonSubsequence<String> lcs = new LongestCommonSubsequence<String>();
		lcs.run(lines1, lines2);
		ArrayList<String> list = lcs.getSequence();
		int index1=0, index2=0;
		int ic=0;
		StringBuilder b = new StringBuilder();
		while(index1 < lines1.size() || index2 < lines2.size()) {
			// Advances all three cursors while both texts sit on the next common line.
			while (index1 < lines1.size() && index2 < lines2.size() && ic < list.size() && lines1.get(index1).equals(list.get(ic)) && lines2.get(index2).equals(list.get(ic))) {
				index1++;
				index2++;
				ic++;
			}
			
			// Both texts are used up after a common run, so no header is written; the loop
			// condition then ends the walk.
			if (index1 >= lines1.size() && index2 >= lines2.size())
				continue;
			
			b.append("line " + pair(index1+1, index2+1) + "\n");
			// Consumes lines until the next common element; once the common sequence is exhausted,
			// every remaining line counts as different.
			while (index1 < lines1.size() && (ic >= list.size() || !lines1.get(index1).equals(list.get(ic)))) {
				b.append("< " + lines1.get(index1++) + "\n");
			}
			while (index2 < lines2.size() && (ic >= list.size() || !lines2.get(index2).equals(list.get(ic)))) {
				b.append("> " + lines2.get(index2++) + "\n");
			}
		}
		
		return b.toString();
	}
	
	/**
	 * Shows one number when both texts are at the same line, otherwise "i / j".
	 */
	private static String pair(int i, int j) {
		if (i == j)
			return "" + i;
		else
			return i + " / " + j;
	}
	
	/**
	 * Count of equal leading characters: "abcd" and "abxy" give 2.
	 */
	public static int getCommonPrefix(String s1, String s2) {
		int i=0;
		for (;i<s1.length() && i<s2.length() && s1.charAt(i) == s2.charAt(i); i++);
		return i;
	}
	
	/**
	 * Count of equal trailing characters: "running" and "jumping" give 3.
	 */
	public static int getCommonSuffix(String s1, String s2) {
		int i=0;
		for (;i<s1.length() && i<s2.length() 
			&& s1.charAt(s1.length() - i - 1) == s2.charAt(s2.length() - i - 1); 
			i++);
		return i;
	}
	
	/**
	 * Every lone CR or LF and every CRLF or LFCR pair becomes one eol, so "\r\n\r\n" yields two
	 * eols and "\r\r" also two. Capacity allows for eol being longer than the break it replaces.
	 */
	public static String consolidateEndlines(String text, String eol) {
		StringBuilder buffer = new StringBuilder(text.length() + text.length()/2);
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);
			if (c != '\r' && c != '\n')
				buffer.append(c);
			else {
				// The pair check is bounded so a break at the last index does not read past the
				// end.
				if (i < text.length() - 1) {
					char c2 = text.charAt(i+1);
					if (c == '\r' && c2 == '\n' || c == '\n' && c2 == '\r')
						i++;
				}
				buffer.append(eol);
			}
		}
		return buffer.toString();
	}
	
	public static String consolidateEndlines(String text) {
		return consolidateEndlines(text, getSystemEol());
	}

	/**
	 * Both token methods fill and read the same randomData buffer, and their class-level lock
	 * keeps a concurrent call from overwriting the bytes before they are encoded.
	 */
	private static Random random = new SecureRandom();
	private static final byte[] randomData = new byte[12];

	public static synchronized String createUniqueToken() {
		random.nextBytes(randomData);
		// Slashes are swapped for '-' so the token contains no '/'.
		return BASE64.encode(randomData).replace('/', '-');
	}

	public static synchronized String createStrictUniqueToken() {
		random.nextBytes(randomData);
		return HexEncoder.encode(randomData);
	}

	/**
	 * Second resolution, so calls within the same second return equal tokens.
	 */
	public static synchronized String createTokenByDate() {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
	}

	/**
	 * Odd padding puts the extra character on the right: "ab", '*', 5 gives left 1 and right 2,
	 * "*ab**". Longer text is cut to length.
	 */
	public static String centerText(String text, char pad, int length) {
		if (text.length() >= length)
			return text.substring(0, length);
		
		int left = (length - text.length())/2;
		int right = length - text.length() - left;
		
		return createString(pad, left) + text + createString(pad, right);
	}

	/**
	 * Converts backslashes, collapses non-overlapping "/./", and strips a leading "./" and a
	 * trailing "/."; ".." is left alone. "a\\.\\b\\." becomes "a/b".
	 */
	public static String normalizePath(String path) {
		path = path.replace('\\', '/');
		path = simpleReplace(path, "/./", "/");
		path = removeHead(path, "./");
		path = removeTail(path, "/.");

		return path;
	}
	
	/**
	 * Starts from the current time and changes fields only when the string holds a space. The
	 * parts before and after the first space may each be a "y/M/d" date or an "H:m:s" time, in
	 * either order. Without a space the current time comes back unchanged, and fields not set,
	 * such as milliseconds, keep their current values.
	 */
	public static Date parseDate(String dateString) {
		Calendar cal = Calendar.getInstance();
		if (dateString.indexOf(' ') != -1) {
			processString(cal, getBefore(dateString, " "));
			processString(cal, getAfter(dateString, " "));
		}
		return cal.getTime();
	}
	
	/**
	 * A part holding both ':' and '/' runs through both branches; a wrong token count or a
	 * non-numeric token throws NumberFormatException.
	 */
	private static void processString(Calendar cal, String text) {
		if (text.indexOf(':') != -1) {
			String[] tokens = text.split(":");
			if (tokens.length == 3) {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[0]));
				cal.set(Calendar.MINUTE, Integer.parseInt(tokens[1]));
				cal.set(Calendar.SECOND, Integer.parseInt(tokens[2]));
			}
			else throw new NumberFormatException();
		}
		if (text.indexOf('/') != -1) {
			String[] tokens = text.split("/");
			if (tokens.length == 3) {
				cal.set(Calendar.YEAR, Integer.parseInt(tokens[0]));
				// Calendar months are zero-based, hence the minus one.
				cal.set(Calendar.MONTH, Integer.parseInt(tokens[1]) - 1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tokens[2]));
			}
			else throw new NumberFormatException();
		}
	}

	/**
	 * Splits on '_': "en_US" becomes language en and country US, and more than three parts throws
	 * IllegalArgumentException.
	 */
	public static Locale getLocale(String localeSpec) {
		if (localeSpec == null)
			return null;
		
		String[] tokens = localeSpec.split("_");
		if (tokens.length == 1)
			return new Locale(tokens[0]);
		else if (tokens.length == 2)
			return new Locale(tokens[0], tokens[1]);
		else if (tokens.length == 3)
			return new Locale(tokens[0], tokens[1], tokens[2]);
		else
			throw new IllegalArgumentException();
	}
	
	/**
	 * Strips the last "_" segment repeatedly: en_US_POSIX gives "en_US_POSIX", "en_US", "en". A
	 * null locale gives an empty array.
	 */
	public static String[] getLocaleChain(Locale locale) {
		ArrayList<String> list = new ArrayList<String>();
		collectLocaleChain(list, locale);
		return list.toArray(new String[list.size()]);
	}
	
	private static void collectLocaleChain(ArrayList<String> list, Locale locale) {
		if (locale == null) return;
		list.add(locale.toString());
		collectLocaleChain(list, getParentLocale(locale));
	}
	
	/**
	 * Null when the locale string has no underscore, which ends the chain.
	 */
	public static Locale getParentLocale(Locale locale) {
		String localeString = locale.toString();
		int x = localeString.lastIndexOf("_");
		return x != -1 ? getLocale(localeString.substring(0, x)) : null;
	}

	public static String getExceptionStackTrace(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Uses Character.isWhitespace rather than String.trim's rule, and returns the same instance
	 * when nothing is removed.
	 */
	public static String trimLeft(String text) {
		if (text == null)
			return null;
		int i= 0;
		for (; i<text.length() && Character.isWhitespace(text.charAt(i)); i++);
		return i == 0 ? text : text.substring(i);
	}

	/**
	 * An all-whitespace string leaves i at -1 and gives "".
	 */
	public static String trimRight(String text) {
		if (text == null)
			return null;
		int i= text.length() - 1;
		for (; i>=0 && Character.isWhitespace(text.charAt(i)); i--);
		return i == text.length() - 1 ? text : text.substring(0, i+1);
	}

	/**
	 * Keys are uppercase names looked up after uppercasing the request.
	 */
	private static final Hashtable<String, String> CHARSET_ALIASES = CollectionUtils.constructHashtable(
		new String[] {"BIG-5"},
		new String[] {"BIG5"}
	);
	
	public static Charset charsetForName(String charsetName) {
		// Locale.ROOT keeps the uppercasing independent of the default locale; names without an
		// alias pass straight to Charset.forName.
		String alias = CHARSET_ALIASES.get(charsetName.toUpperCase(Locale.ROOT));
		return Charset.forName(alias != null ? alias : charsetName);
	}

	/**
	 * Pads to 60 characters so a shorter message covers the previous one, then writes as many
	 * backspaces as characters to move the cursor back, so the next call overwrites this line in
	 * place. No newline is written.
	 */
	public static void printToConsole(String message) {
		final int PAD_LENGTH = 60;
		if (message.length() < PAD_LENGTH)
			message += createString(' ', PAD_LENGTH - message.length());

		System.out.print(message + createString('\b', message.length()));
		System.out.flush();
	}
	
	public static boolean startsWithIgnoreCase(String string, String head) {
		if (head.length() > string.length())
			return false;
		
		for (int i=0;i<head.length();i++) {
			if (Character.toUpperCase(string.charAt(i)) != Character.toUpperCase(head.charAt(i)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * The length check returns false early; Locale.ROOT keeps lowercasing independent of the
	 * default locale.
	 */
	public static boolean containsIgnoreCase(String string, String part) {
		if (part.length() > string.length())
			return false;
		
		return string.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}
	
	/**
	 * Brute-force scan comparing uppercased characters; an empty substring gives 0 and a longer
	 * one gives -1.
	 */
	public static int indexOfIgnoreCase(String string, String substring) {
		for (int i=0;i<=string.length()-substring.length();i++) {
			boolean found = true;
			for (int j=0;j<substring.length();j++) {
				if (Character.toUpperCase(string.charAt(i+j)) != Character.toUpperCase(substring.charAt(j))) {
					found = false;
					break;
				}
			}
			if (found)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Treats chars as a set of single characters and returns the first text position matching any
	 * of them.
	 */
	public static int indexOfAny(String text, String chars) {
		for (int i=0;i<text.length();i++)
			if (chars.indexOf(text.charAt(i)) != -1)
				return i;
		return -1;
	}
	
	/**
	 * Returns the smallest index among all keys. A call with exactly one string resolves to the
	 * overload above, so that string is treated as a character set.
	 */
	public static int indexOfAny(String text, String... keys) {
		int index = -1;
		for (String key : keys) {
			int keyIndex = text.indexOf(key);
			if (keyIndex != -1 && (index == -1 || keyIndex < index))
				index = keyIndex;
		}
		return index;
	}
	
	public static String removeChars(String text, char c) {
		StringBuilder b = new StringBuilder(text.length());
		for (int i=0; i<text.length(); i++)
			if (text.charAt(i) != c)
				b.append(text.charAt(i));
		return b.toString();
	}
	
	public static String removeChars(String text, String chars) {
		StringBuilder b = new StringBuilder(text.length());
		for (int i=0; i<text.length(); i++)
			if (chars.indexOf(text.charAt(i)) == -1)
				b.append(text.charAt(i));
		return b.toString();
	}
	
	/**
	 * String.CASE_INSENSITIVE_ORDER folds case character by character; the length check keeps
	 * substring in range.
	 */
	public static boolean endsWithNoCase(String text, String tail) {
		int ll = tail.length();
		int tl = text.length();
		if (ll > tl)
			return false;
		if (String.CASE_INSENSITIVE_ORDER.compare(tail, text.substring(tl-ll)) == 0)
			return true;
		return false;
	}
	
	public static boolean startsWithNoCase(String text, String head) {
		int hl = head.length();
		int tl = text.length();
		if (hl > tl)
			return false;
		if (String.CASE_INSENSITIVE_ORDER.compare(head, text.substring(0, hl)) == 0)
			return true;
		return false;
	}
	
	/**
	 * A newline becomes a blank only when both neighbours are non-whitespace: "a\nb" gives "a b",
	 * while "a\n\nb" and "a \nb" stay as they are. A CR before LF counts as whitespace, so CRLF
	 * text is not joined.
	 */
	public static String unwrapLines(String text) {
		StringBuilder b = new StringBuilder(text.length());
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);
			if (i > 0 && c == '\n' && i < text.length() - 1 && !Character.isWhitespace(text.charAt(i+1)) 
				&& !Character.isWhitespace(text.charAt(i-1)))
				b.append(' ');
			else
				b.append(c);
		}
		return b.toString();
	}
	
	/**
	 * Unlike String.trim, this set includes the no-break space.
	 */
	public static String trim(String name) {
		return trim(name, " \r\n\t\u00A0");
	}
	
	public static String trim(String name, String whitespaces) {
		if (name == null)
			return null;
		
		int s = 0;
		while(s < name.length() && whitespaces.indexOf(name.charAt(s)) != -1)
			s++;
		// Returning early for all-trimmable input guarantees the backward scan below stops on a
		// kept character before index 0.
		if (s == name.length())
			return "";
		
		int e = name.length()-1;
		while(whitespaces.indexOf(name.charAt(e)) != -1)
			e--;
		
		return name.substring(s, e+1);
	}
	
	public static String padLeft(String text, int width) {
		return padLeft(text, width, ' ');
	}
	
	/**
	 * Longer text is truncated to its first width characters; "abc", 5, '0' gives "00abc".
	 */
	public static String padLeft(String text, int width, char pad) {
		if (text.length() >= width)
			return text.substring(0, width);
		return StringUtils.createString(pad, width - text.length()) + text;
	}
	
	public static String padRight(String text, int width) {
		return padRight(text, width, ' ');
	}
	
	/**
	 * Longer text is truncated to width; shorter text is padded on the right.
	 */
	public static String padRight(String text, int width, char pad) {
		if (text.length() >= width)
			return text.substring(0, width);
		return text + StringUtils.createString(pad, width - text.length());
	}
	
	public static String simpleRegexToRegex(String pattern) {
		pattern = pattern.replaceAll("\\.", "\\\\.");
		pattern = pattern.replaceAll("\\*", "#star#");
		pattern = pattern.replaceAll("/#star#\\#star#", "(/[^/]+)*");
		pattern = pattern.replaceAll("\\#star#\\#star#/", "([^/]+/)*");
		pattern = pattern.replaceAll("\\#star#", "[^/]*");
		pattern = pattern.replaceAll("\\?", "[^/]");
		return pattern;
	}
	
	/**
	 * Backslash-escapes every non-alphanumeric character, which Java regex always treats as
	 * literal, so "a.b" becomes "a\.b". Capacity covers the case where every character is escaped.
	 */
	public static String regexEscape(String text) {
		StringBuilder b = new StringBuilder(text.length() * 2);
		
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c))
				b.append(c);
			else
				b.append('\\').append(c);
		}
		
		return b.toString();
	}
	
	/**
	 * Returns the field with the given index between delimiters: "a,b,c", 1, ',' sets start at the
	 * comma at 1, then end at the comma at 3, giving "b". An index beyond the last field leaves
	 * start at -2 and returns null; the last field runs to the end of the string.
	 */
	public static String getComponent(String value, int index, char delim) {
		// start is the delimiter before the field, -1 for the beginning and -2 while not found.
		int start = index == 0 ? -1 : -2;
		int end = -1;
		for (int i=0;i<value.length();i++) { 
			if (value.charAt(i) == delim) {
				if (index == 1)
					start = i;
				else if (index == 0) {
					end = i;
					break;
				}
				index--;
			}
		}
		
		if (start == -2)
			return null;
		
		if (end != -1)
			return value.substring(start + 1, end);
		else
			return value.substring(start + 1);
	}

	public static CharClass getCharClass(char c) {
		return getCharClass(c, true);
	}
	
	/**
	 * An apostrophe is punctuation at the start of a token but content inside a word, so "don't"
	 * stays one token while a leading quote splits off.
	 */
	public static CharClass getCharClass(char c, boolean first) {
		if (c == '\'' && first)
			return CharClass.punct;
		
		if (Character.isLetterOrDigit(c) || "_'".indexOf(c) != -1)
			return CharClass.content;
		else if (" \u00A0\t".indexOf(c) != -1)
			return CharClass.space;
		else
			return CharClass.punct;
	}
	
	public static String[] tokenize(String token) {
		return tokenize(token, true);
	}
	
	/**
	 * Groups runs of the same class, but each space character becomes its own token. The first
	 * flag is true at index 0 and after a space, so an apostrophe there is punctuation. "it's
	 * ok." gives "it's", " ", " ", "ok", "."; with includeSpace false the blanks are left out.
	 */
	public static String[] tokenize(String token, boolean includeSpace) {
		if (token.length() == 0)
			return new String[0];

		char c = token.charAt(0);
		CharClass charClass = getCharClass(c, true);
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder b = new StringBuilder(token.length());
		for (int i=0;i<token.length();i++) {
			c = token.charAt(i);
			CharClass thisCharClass = getCharClass(c, i == 0 || charClass == CharClass.space);
			// The second condition forces a split between consecutive spaces.
			if (thisCharClass != charClass || thisCharClass == CharClass.space && i > 0) {
				if (!isSpace(b.toString()) || includeSpace)
					list.add(b.toString());
				b.setLength(0);
				charClass = thisCharClass;
			}
			b.append(c);
		}

		list.add(b.toString());
		return list.toArray(new String[list.size()]);
	}

	/**
	 * An empty string also counts as space.
	 */
	private static boolean isSpace(String text) {
		for (int i=0;i<text.length();i++)
			if (!Character.isWhitespace(text.charAt(i)))
				return false;
		return true;
	}

	/**
	 * Encodes the UTF-8 bytes the same way as createUniqueToken, with '/' turned into '-'.
	 */
	public static String b64Escape(String prefix) {
		return BASE64.encode(ArrayUtils.getBytes(UTF8.encode(prefix))).replace('/', '-');
	}

	public static String hexEscape(String prefix) {
		return HexEncoder.encode(ArrayUtils.getBytes(UTF8.encode(prefix)));
	}
	
	/**
	 * Region match starting at start without building a substring; a start past the end returns
	 * false for a non-empty token.
	 */
	public static boolean follows(String text, int start, String token) {
		if (text.length() - start < token.length())
			return false;
		for (int i=0;i<token.length();i++)
			if (text.charAt(i+start) != token.charAt(i))
				return false;
		return true;
	}

	/**
	 * After the same "/./" and "./" cleanup, each "../" removes the segment before it: "a/b/../c"
	 * gives "a/c", and "a/../b" gives "b". A "../" at position 0 or 1 stops the loop and is kept.
	 */
	public static String getCanonicalPath(String filePath) {
		filePath = filePath.replace('\\', '/');
		filePath = filePath.replaceAll("/\\./", "/");
		filePath = removeHead(filePath, "./");
		for (int x, y;(x = filePath.indexOf("../")) != -1;) {
			if (x >= 2) {
				y = filePath.lastIndexOf('/', x-2);
				filePath = y == -1 ? filePath.substring(x+3) : filePath.substring(0, y) + filePath.substring(x+2);
			}
			else break;
		}
		return filePath;
	}

	public static boolean startsWith(String text, String... prefixes) {
		for (String prefix : prefixes)
			if (text.startsWith(prefix))
				return true;
		return false;
	}
	
	/**
	 * Removes the range from start inclusive to end exclusive.
	 */
	public static String erase(String text, int start, int end) {
		return text.substring(0, start) + text.substring(end);
	}

	/**
	 * Splits on single blanks outside double quotes; quotes are dropped and a backslash takes the
	 * next character literally, so a "b c" \"d yields a, b c, "d. Two blanks in a row give an
	 * empty token between them. hadQuote lets a trailing "" still produce an empty token.
	 */
	public static String[] splitQuotedTokens(String line) {
		StringBuilder b = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>();

		boolean backspace = false, quote = false, hadQuote = false;

		for (int i=0; i<line.length(); i++) {
			char c = line.charAt(i);
			if (backspace) {
				b.append(c);
				backspace = false;
			}
			else if (c == '\\')
				backspace = true;
			else if (c == '"') {
				quote = !quote;
				hadQuote = true;
			}
			else if (c == ' ' && !quote) {
				hadQuote = false;
				list.add(b.toString());
				b.setLength(0);
			}
			else
				b.append(c);
		}
		if (b.length() > 0 || hadQuote)
			list.add(b.toString());
		
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Doubles underscores and prefixes each capital with '_': "aB_c" becomes "a_B__c". A lone '_'
	 * always marks a capital and "__" an underscore, so the encoding stays unambiguous after case
	 * folding.
	 */
	public static String escapeCase(String text) {
		StringBuilder b = new StringBuilder();
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if (c == '_')
				b.append("__");
			else if (Character.isUpperCase(c))
				b.append('_').append(c);
			else
				b.append(c);
		}
		return b.toString();
	}

	/**
	 * Checks characters only, accepting digits and '-' anywhere; Integer.parseInt can still reject
	 * a string that passes.
	 */
	public static boolean isInteger(String str) {
		if (str.length() == 0)
			return false;
		
		for (int i=0;i<str.length();i++) {
			char c = str.charAt(i);
			if (c != '-' && !Character.isDigit(c))
				return false;
		}
		return true;
	}
	
	/**
	 * Same character check with '.' also allowed; null or empty gives false.
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.length() == 0)
			return false;
		
		for (int i=0;i<str.length();i++) {
			char c = str.charAt(i);
			if ("-.".indexOf(c) == -1 && !Character.isDigit(c))
				return false;
		}
		return true;
	}

	public static int countChar(String value, char c) {
		int count = 0;
		
		for (int i=0; i<value.length(); i++)
			if (value.charAt(i) == c)
				count++;
		
		return count;
	}

	/**
	 * Every character must be uppercase, so "ABC1" gives false; empty gives false.
	 */
	public static boolean isUppercase(String value) {
		if (value == null || value.length() == 0)
			return false;
		
		for (int i=0; i<value.length(); i++)
			if (!Character.isUpperCase(value.charAt(i)))
				return false;
		
		return true;
	}

	public static boolean isLowercase(String value) {
		if (value == null || value.length() == 0)
			return false;
		
		for (int i=0; i<value.length(); i++)
			if (!Character.isLowerCase(value.charAt(i)))
				return false;
		
		return true;
	}

	/**
	 * A letter followed by letters or digits; '_' and '$' are rejected.
	 */
	public static boolean isIdentifier(String value) {
		if (value == null || value.length() == 0)
			return false;
		
		if (!Character.isLetter(value.charAt(0)))
			return false;
		
		for (int i=1; i<value.length(); i++)
			if (!Character.isLetterOrDigit(value.charAt(i)))
				return false;
		
		return true;
	}

	public static File addExtension(File file, String extension) {
		// The name check passes the file system's case-sensitivity flag to StringNC; when the
		// extension is absent, "." and the extension are appended to the full path.
		if (new StringNC(file.getName(), IOUtils.caseSensitiveFs()).endsWith("." + extension))
			return file;
		else
			return new File(file + "." + extension);
	}

	/**
	 * Collators that are not rule-based fall back to the first character.
	 */
	public static String getFirstCharacter(String text, Collator collator) {
		return collator instanceof RuleBasedCollator 
			? getFirstCharacter(text, (RuleBasedCollator)collator)
			: text.substring(0, 1);
	}
	
	/**
	 * Compares the first collation element of the whole text with that of its first character
	 * alone. When they differ, the rules join the first two characters into one unit (such as a
	 * rule set treating "ch" as one letter), so two characters are returned. Text must not be
	 * empty.
	 */
	public static String getFirstCharacter(String text, RuleBasedCollator rb) {
		String l1 = text.substring(0, 1);
		if (rb == null)
			return l1; 
		int key = rb.getCollationElementIterator(text).next();
		int altKey = rb.getCollationElementIterator(l1).next();
		if (key == altKey)
			return l1;
		else
			return text.substring(0, 2);
	}

	public static String increment(String prefix) {
		if (prefix.length() == 0)
			return String.valueOf((char)0xFF00);
		else
			return prefix.substring(0, prefix.length()-1) + String.valueOf((char)(prefix.charAt(prefix.length()-1) + 1)); 
	}
	
	/**
	 * Charset.encode substitutes the charset's replacement bytes for unmappable characters, unlike
	 * asBytes, which returns null.
	 */
	public static byte[] getBytes(String text, Charset charset) {
		return ArrayUtils.getBytes(charset.encode(text));
	}
	
	public static byte[] getBytes(String text) {
		return getBytes(text, UTF8);
	}

	/**
	 * Expands the first tab to the next multiple of tabSize, then recurses on the new string, so
	 * later tabs see the expanded columns: "ab\tc" with 4 gives "ab  c". tabSize must be positive.
	 */
	public static String untabify(String line, int tabSize) {
		int x = line.indexOf('\t'); 
		if (x == -1)
			return line;
		int pad = tabSize - x % tabSize;
		return untabify(line.substring(0, x) + createString(' ', pad) + line.substring(x+1), tabSize);
    }
	
	public static String reverse(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i=s.length()-1;i>=0;i--)
			b.append(s.charAt(i));
		return b.toString();
	}
	
	/**
	 * Only the first character changes, unlike convertToSentenceCase.
	 */
	public static String capitalizeFirst(String str) {
		if (str == null || str.length() == 0)
			return str;
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	public static boolean isEmpty(String value) {
		// Whitespace-only strings count as empty, because trim removes every character up to ' '.
		return value == null || value.trim().length() == 0;
	}
}
