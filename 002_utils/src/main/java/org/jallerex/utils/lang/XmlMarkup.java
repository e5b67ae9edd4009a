/*
 * Wraps an XML markup string as its own type whose equality and hash follow the wrapped string,
 * with a null markup allowed and hashed to 0.
 */
package org.jallerex.utils.lang;

import org.jallerex.utils.algorithms.DefaultComparator;

public class XmlMarkup {
  private String markup;
  
  public XmlMarkup(String markup) {
    this.markup = markup;
  }
  
  public String getMarkup() {
    return markup;
  }
  
  public String toString() {
    return markup;
  }

  public boolean equals(Object obj) {
    if (obj instanceof XmlMarkup && DefaultComparator.equal(markup, ((XmlMarkup)obj).markup)) return true;
    return false;
  }

  public int hashCode() {
    return markup != null ? markup.hashCode() : 0;
  }
  
}
