package org.jallerex.utils.lang;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jallerex.utils.io.ByteBuilder;

/**
 * Utilities for URL manipulation.
 */
public class UrlUtils {
  private static final String ALLOWED = "-._";

  public static String getAnchor(String url) {
    // Uses the last '#', so "a#b#c" gives anchor "c".
    int x = url.lastIndexOf('#');
    return x == -1 ? null : url.substring(x + 1);
  }

  public static String removeAnchor(String url) {
    int x = url.lastIndexOf('#');
    return x == -1 ? url : url.substring(0, x);
  }

  public static String getHost(String url) {
    if (!isAbsoluteUrl(url)) return "";
    url = StringUtils.getAfter(url, "//");
    int x = url.indexOf('/');
    // Cuts at the first '/' left, so a port stays part of the host.
    if (x != -1) url = url.substring(0, x);
    return url;
  }

  public static boolean isAbsoluteUrl(String url) {
    if (url.startsWith("http://") || url.startsWith("https://") || isWindowsAbsolutePath(url)) return true;
    return false;
  }
  
  /**
   * Check for "C:/" or "D:\".
   */
  private static boolean isWindowsAbsolutePath(String url) {
    // Requires more than four characters, so "C:/a" alone is not treated as absolute.
    if (url.length() > 4 && Character.isLetter(url.charAt(0)) && url.charAt(1) == ':' && "\\/".indexOf(url.charAt(2)) != -1) return true;
    return false;
  }

  public static String replacehost(String url, String newHost) {
    if (!isAbsoluteUrl(url)) return "";
    int s = url.indexOf("//");
    String scheme = s == -1 ? "" : url.substring(0, s + 2);
    url = StringUtils.getAfter(url, "//");
    int x = url.indexOf('/');
    // Keeps the scheme up to and including "//" and everything from the first '/' after the host,
    // replacing only the host.
    url = scheme + newHost + (x != -1 ? url.substring(x) : "");
    return url;
  }

  public static String fixDots(String url) {
    url = url.replaceAll("\\s+", "");
    url = url.replaceAll("/\\./", "/");
    int x;
    // Each "../" is removed together with the segment before it: in "a/b/../c", x = 4 and y = 1,
    // leaving "a/c". Every pass shortens the string, so the loop ends; a "../" at index 0 or 1
    // stops resolution.
    while ((x = url.indexOf("../")) != -1) {
      if (x < 2) break;
      int y = url.lastIndexOf('/', x - 2);
      url = url.substring(0, y + 1) + url.substring(x + 3);
    }
    return url;
  }

  /**
   * Converts relative url to absolute.
   * 
   * @param baseUrl Original resource url.
   * @param url
   *          Resource url that can be relative (e.g. "/", "file.jpg",
   *          "../file.jpg", "./file.jpg") or maybe already absolute.
   * @return An absolute url.
   */
  public static String absolutizeUrl(String baseUrl, String url) {
    // A fragment-only reference is appended to the whole base.
    if (url.startsWith("#")) return baseUrl + url;
    if (isAbsoluteUrl(url)) return fixDots(url);

    if (url.startsWith("/")) {
      int x = 0;
      if (isAbsoluteUrl(baseUrl)) x += baseUrl.indexOf("//") + "//".length();
      x = baseUrl.indexOf('/', x);
      if (x != -1) baseUrl = baseUrl.substring(0, x);
      return baseUrl + url;
    }

    // The base's query is dropped before relative resolution.
    int x = baseUrl.indexOf('?');
    if (x != -1) baseUrl = baseUrl.substring(0, x);

    if (!url.startsWith("?")) {
      x = baseUrl.lastIndexOf('/');
      if (x != -1) baseUrl = baseUrl.substring(0, x) + "/";
    }

    return fixDots(baseUrl + url);
  }

  public static String urlEscape(String text) {
    return urlEscape(text, true);
  }

  /**
   * Escapes a string for use in URLs: non-alphanumeric characters ("/" unless specified otherwise) add a % sign and a hex character
   * code. Bytes and not characters are used to form the code.
   */
  public static String urlEscape(String text, boolean escapeSlash) {
    if (text == null) return null;
    StringBuffer buffer = new StringBuffer(text.length() * 2);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // With escapeSlash false, '/' passes through so path separators survive.
      if (needsEncoding(c) && (c != '/' || escapeSlash)) buffer.append(toHex(c));
      else buffer.append(c);
    }
    return buffer.toString();
  }

  /**
   * Converts a character to % + hex code
   */
  private static String toHex(char c) {
    // ASCII needs one escape; other characters are UTF-8 encoded and each byte escaped, so 'é'
    // becomes two %XX groups.
    if (c < 0x80) return "%" + HexEncoder.toHex(c, 2);
    byte [] bytes = ArrayUtils.getBytes(StringUtils.UTF8.encode(c + ""));
    StringBuilder b = new StringBuilder();
    for (byte x: bytes) {
      b.append('%').append(HexEncoder.toHex(x));
    }
    return b.toString();
  }

  /**
   * Escapes a string to letters and digits: other characters become "z" + 4-digit hex code.
   */
  public static String letterEscape(String text) {
    StringBuilder b = new StringBuilder();
    b.append('x');
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // 'z' is escaped too, so each 'z' in the output starts a four-digit code; non-ASCII letters
      // are escaped as well.
      if (Character.isLetterOrDigit(c) && c < 0x80 && c != 'z') b.append(c);
      else b.append("z").append(HexEncoder.toHex(c, 4));
    }
    return b.toString();
  }

  private static boolean needsEncoding(char c) {
    if (!Character.isLetterOrDigit(c) && ALLOWED.indexOf(c) == -1) return true;
    // Non-ASCII letters and digits pass the first test, so this line catches them.
    if (c >= 0x80) return true;
    return false;
  }

  /**
   * Unescapes an URL string.
   */
  public static String urlUnescapeAscii(String text) {
    StringBuilder b = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // The index check ensures two characters follow '%'; a '%' without two hex digits is copied
      // as is.
      if (c == '%' && i < text.length() - 2 && HexEncoder.isHexDigit(text.charAt(i + 1)) && HexEncoder.isHexDigit(text.charAt(i + 2))) {
        int x = (int)HexEncoder.fromHex(text.substring(i + 1, i + 3));
        // Each escape becomes one char of that code with no UTF-8 decoding, so "%C3%A9" yields two
        // chars.
        b.append((char)x);
        i += 2;
      }
      else b.append(c);
    }
    return b.toString();
  }

  /**
   * Unescapes an URL string, including non-ascii chars
   */
  public static String urlUnescape(String text) {
    if (text == null) return null;
    ByteBuilder b = new ByteBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '%' && i < text.length() - 2 && HexEncoder.isHexDigit(text.charAt(i + 1)) && HexEncoder.isHexDigit(text.charAt(i + 2))) {
        int x = (int)HexEncoder.fromHex(text.substring(i + 1, i + 3));
        // Bytes are gathered and decoded together at the end, so multi-byte UTF-8 escapes combine
        // into one character.
        b.appendByte(x);
        i += 2;
      }
      else {
        // Unescaped characters become their UTF-8 bytes so they sit in the same byte stream as
        // decoded escapes.
        if (c < 0x80) b.appendByte(c);
        else b.append(StringUtils.UTF8.encode(c + ""));
      }
    }
    return StringUtils.UTF8.decode(b.asByteBuffer()).toString();
  }

  public static boolean isValidEmail(String s) {
    return Pattern.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w+)*", s);
  }

  public static InetSocketAddress parseSocketAddress(String spec) {
    // Splits at the first ':'; a non-numeric port makes parseInt throw NumberFormatException.
    int x = spec.indexOf(':');
    // Without a port the address gets port 0, the unspecified one.
    if (x == -1) return new InetSocketAddress(spec, 0);
    return new InetSocketAddress(spec.substring(0, x), Integer.parseInt(spec.substring(x + 1)));
  }
  
  public static URL construct(String spec) {
    try {
      return new URL(spec);
    }
    catch (MalformedURLException e) {
      // The method declares no checked exception, so the wrapped MalformedURLException surfaces
      // unchecked.
      throw Exceptions.wrap(e);
    }
  }
  
  @SuppressWarnings("unchecked")
  public static String constructParametricUrl(String base, Map params, String... pairs) {
    // The copy keeps params' order and appends new names; a name already present keeps its
    // position but takes the new value.
    LinkedHashMap <String, String []> copy = new LinkedHashMap (params);
    // pairs alternate name and value and must have even length; these values are escaped, while
    // names and values from params are not.
    for (int i = 0; i < pairs.length; i += 2) {
      copy.put(pairs[i], new String [] { urlEscape(pairs[i+1]) });
    }
    StringBuilder b = new StringBuilder();
    for (Object key: copy.keySet()) {
      if (b.length() > 0) b.append("&");
      // Only the first value of each array is used.
      b.append(key + "=" + ((String[])copy.get(key))[0]);
    }
    // With no parameters the base comes back without '?'.
    return b.length() > 0 ? base + "?" + b : base;
  }

}
