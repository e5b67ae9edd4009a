package org.jallerex.utils.spell;

import java.io.File;

import org.jallerex.utils.db.DbBase;
import org.jallerex.utils.db.DbInitException;
import org.jallerex.utils.db.DbMgr;

/**
 * The database of the spell checker's dictionary entries (PersistentEntry). Once it is opened,
 * getDb() gives its manager.
 */
public class SpellChecker extends DbBase {

  public SpellChecker(File file) throws DbInitException {
    super(file.getPath());
  }

  @Override
  protected File getDbPathName() {
    return new File(getKey());
  }

  @Override
  protected void createMgr() throws DbInitException {
    mgr = new DbMgr(getDbPathName());
    mgr.registerLoader(new PersistentEntry.Load());
    db = this;
    dbsByMgr.put(mgr, this);
  }
}
