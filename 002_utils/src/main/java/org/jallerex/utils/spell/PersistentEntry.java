/*
 * Stores a word entry in the shared spell-checker database: the word and its flags are kept as
 * separate database strings referenced by offset, together with a user marker. The public
 * constructor writes the strings and then creates the object; save and the nested Load write and
 * read the fields in the same order, and binarySize must account for exactly those bytes.
 * Accessors resolve the offsets back to strings at each call.
 */
package org.jallerex.utils.spell;

import java.io.IOException;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.jallerex.utils.db.DObject;
import org.jallerex.utils.db.DOffset;
import org.jallerex.utils.db.DString;
import org.jallerex.utils.db.DbMgr;
import org.jallerex.utils.db.DbMgrObjectLoader;
import org.jallerex.utils.db.IRandomAccessFile;

public class PersistentEntry extends DObject {
  private DOffset value = DOffset.ZERO;
  /**
   * ZERO stays in place when the entry has no flags; getFlags then returns null if the offset
   * resolves to no string.
   */
  private DOffset flags = DOffset.ZERO;
  private boolean user;
  
  protected PersistentEntry(DOffset offset) {
    super(offset);
  }
  
  public PersistentEntry(String value, String flags, boolean user) {
    DbMgr db = SpellChecker.getDb();
    // The strings are created first so their offsets are set before createObject(db) is called for
    // this entry.
    this.value = DString.createNew(db, value).getOffset();
    if (flags != null) {
      this.flags = DString.createNew(db, flags).getOffset();
    }
    this.user = user;
    createObject(db);
  }

  @Override
  public int binarySize() {
    // Base size plus two offsets plus one byte for the user boolean; this must change together
    // with save and Load.
    return super._binarySize() + DOffset.binaryLength() * 2 + 1;
  }

  @Override
  public IRandomAccessFile save() throws IOException {
    IRandomAccessFile f = super.save();
    value.write(f);
    flags.write(f);
    f.writeBoolean(user);
    return f;
  }
  
  static class Load implements DbMgrObjectLoader {
    @Override
    public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset)
        throws IOException {
      // Fields are read in the order save writes them: value, flags, user.
      PersistentEntry e = new PersistentEntry(offset);
      e.value = DOffset.read(db, f);
      e.flags = DOffset.read(db, f);
      e.user = f.readBoolean();
      return e;
    }

    @Override
    public Class<PersistentEntry> getHostClass() {
      return PersistentEntry.class;
    }
  }

  public String getValue() {
    return ((DString) value.get()).getValue();
  }
  
  public DString getValuePersistent() {
    return (DString) value.get();
  }

  public String getFlags() {
    DString s = (DString) flags.get();
    return (s != null) ? s.getValue() : null;
  }
  
 
  public Set<Character> flagSet() {
    // The flag string is read once here, so the returned set reflects the flags as they were at
    // the time of the call.
    final String flags = getFlags();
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

  @Override
  public String toString() {
    if (flagSet().isEmpty()) return getValue();
    return getValue() + "/" + getFlags();
  }

  public boolean isUser() {
    return user;
  }
  
}
