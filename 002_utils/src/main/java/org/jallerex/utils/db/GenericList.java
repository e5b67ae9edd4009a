package org.jallerex.utils.db;

import java.io.IOException;

/**
 * The stored list for general use, for instance as a field value of a record. Its capacity grows
 * as elements are added.
 */
public class GenericList<T extends IDObject> extends DList<T> {

    protected GenericList(DOffset offset) {
        super(offset);
    }

    protected GenericList(DbMgr db) {
        initialize(db, 0);
    }

    public static <TT extends IDObject> GenericList<TT> createNew(DbMgr db) {
        return new GenericList<TT>(db);
    }

    static class Load implements DbMgrObjectLoader {
        public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws IOException {
            GenericList<IDObject> list = new GenericList<IDObject>(offset);
            list.loadImpl(db, f);
            return list;
        }

        public Class<? extends IDObject> getHostClass() {
            return GenericList.class;
        }
    }
}
