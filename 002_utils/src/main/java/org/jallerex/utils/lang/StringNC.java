/*
 * Wraps a string so it can be compared, hashed and searched either ignoring case (the default) or
 * respecting it. equals and compareTo accept a plain String or another StringNC. Two StringNC
 * values compare case-sensitively only when both were built case-sensitive. hashCode upper-cases
 * the value whatever the flag, and the search helpers run their own upper-casing character loops
 * in the case-insensitive mode.
 */
package org.jallerex.utils.lang;

import java.util.Locale;

/**
 * A string that is used as a case-insensitive key in a collection.
 */
public class StringNC implements Comparable {
  private String value;
  private boolean caseSensitive;

  public StringNC(String value) {
    this(value, false);
  }
  
  public StringNC(String value, boolean caseSensitive) {
    this.value = value;
    this.caseSensitive = caseSensitive;
  }

  @Override
  public String toString() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof String) {
      // Ignoring case uses CASE_INSENSITIVE_ORDER, so "Key" equals "KEY"; a case-sensitive
      // instance needs an exact match.
      return caseSensitive ? value.equals(obj) : String.CASE_INSENSITIVE_ORDER.compare(value, (String)obj) == 0;
    }
    if (obj instanceof StringNC) {
      StringNC peer = (StringNC)obj;
      // Mixed modes fall back to ignoring case, so a case-sensitive "A" still equals a
      // case-insensitive "a".
      return caseSensitive && peer.caseSensitive ? value.equals(peer.value) : String.CASE_INSENSITIVE_ORDER.compare(value, peer.value) == 0;
    }
    return false;
  }

  public int compareTo(Object obj) {
    if (obj instanceof String) {
      return caseSensitive ? value.compareTo((String)obj) : value.compareToIgnoreCase((String)obj);
    }
    if (obj instanceof StringNC) {
      StringNC peer = (StringNC)obj;
      return caseSensitive && peer.caseSensitive ? value.compareTo(peer.value) : value.compareToIgnoreCase(peer.value);
    }
    // Any other type, null included, is rejected here.
    throw new IllegalArgumentException();
  }
  
  public int indexOf(String value) {
    return indexOf(value, 0);
  }
  
  public boolean contains(String value) {
    if (indexOf(value) != -1) return true;
    return false;
  }
  
  public int indexOf(String argValue, int startIndex) {
    if (caseSensitive) return value.indexOf(argValue, startIndex);
    // Tries each start i up to value.length() - argValue.length(), comparing upper-cased
    // characters; e.g. "FooBar" searched for "bar" matches at i = 3, and a needle longer than the
    // value skips the loop and returns -1.
    outer:
    for (int i = startIndex; i <= value.length() - argValue.length(); i++) {
      for (int j = 0; j < argValue.length(); j++) {
        if (Character.toUpperCase(value.charAt(i + j)) != Character.toUpperCase(argValue.charAt(j))) continue outer;
      }
      return i;
    }
    return -1;
  }

  public boolean endsWith(String suffix) {
    if (caseSensitive) return value.endsWith(suffix);
    if (suffix.length() > value.length()) return false;
    for (int i = 0; i < suffix.length(); i++) {
      if (Character.toUpperCase(value.charAt(value.length() - i - 1)) != Character.toUpperCase(suffix.charAt(suffix.length() - i - 1))) return false;
    }
    return true;
  }

  public boolean startsWith(String prefix) {
    if (caseSensitive) return value.startsWith(prefix);
    if (prefix.length() > value.length()) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (Character.toUpperCase(value.charAt(i)) != Character.toUpperCase(prefix.charAt(i))) return false;
    }
    return true;
  }
  
  @Override
  public int hashCode() {
    // Locale.ROOT keeps the upper-casing independent of the default locale.
    return value.toUpperCase(Locale.ROOT).hashCode();
  }

}
