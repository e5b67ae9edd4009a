/*
 * Holds one word-list entry: a word value and an optional string of single-character flags, with a
 * set view over those characters, a value/flags text form, and XML output. Entries order
 * case-insensitively by value, which DatabaseFile uses when saving.
 */
package org.jallerex.utils.spell;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.XmlWriter;

public class DatabaseFileEntry implements Comparable<DatabaseFileEntry> {
  private String value;
  private String flags;
  
  public DatabaseFileEntry(String value) {
    this.value = value;
  }
  
  /**
   * Slashes are removed from the flags, so flagSet never yields one; a word ending in a bare slash
   * keeps an empty flag string, which toString omits but writeXml still writes as an attribute.
   */
  public DatabaseFileEntry(String value, String flags) {
    this.value = value;
    this.flags = StringUtils.removeChars(flags, '/');
  }

  public String getFlags() {
    return flags;
  }
  
  /**
   * Set view backed by the flags string; iteration returns its characters in order and size is its
   * length.
   */
  public Set<Character> flagSet() {
    if (flags == null) return Collections.emptySet();
    return new AbstractSet<Character>() {
      @Override
      public Iterator<Character> iterator() {
        return new Iterator<Character>() {
          int pos = 0;
          @Override
          public boolean hasNext() {
            if (pos < flags.length()) return true;
            return false;
          }

          @Override
          public Character next() {
            return flags.charAt(pos++);
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
          
        };
      }

      @Override
      public int size() {
        return flags.length();
      }      
    };
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    if (flagSet().isEmpty()) return value;
    return value + "/" + flags;
  }
  
  public void writeXml(XmlWriter out) {
    out.writeStartElement("entry", "value", value);
    if (flags != null) {
      out.writeAttributeString("flags", flags);
    }
    out.writeEndElement("entry");
  }

  @Override
  public int compareTo(DatabaseFileEntry o) {
    return String.CASE_INSENSITIVE_ORDER.compare(value, o.value);
  }
}
