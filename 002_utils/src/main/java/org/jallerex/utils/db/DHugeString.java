/*
 * A DString whose save method and loader use writeUTFHuge and readUTFHuge, so the length prefix is
 * four bytes, as binarySize counts.
 */
package org.jallerex.utils.db;

import java.io.IOException;

import org.jallerex.utils.io.IOUtils;

public class DHugeString extends DString {
    protected DHugeString(DOffset offset) {
        super(offset);
    }
    
    public DHugeString(String value) {
        super(value);
    }
    
    protected DHugeString() {
    }

    protected DHugeString(DbMgr db, String value) {
        super(db, value);
    }

    public static DHugeString createNew_2(DbMgr db, String value) {
        return new DHugeString(db, value);
    }

    public IRandomAccessFile save() throws IOException {
        IRandomAccessFile stream = saveObject();
        stream.writeUTFHuge(value);
        return stream;
    }

    public int binarySize() {
        return super._binarySize() + 4 + IOUtils.utfLength(value);
    }
    
    /**
     * Creates a new stored copy in mgr and leaves this object unchanged.
     */
    public DHugeString commit(DbMgr mgr) {
        return createNew_2(mgr, value);
    }
    
    public DHugeString increment() {
        return new DHugeString(value.substring(0,value.length()-1) + (char)(value.charAt(value.length()-1) + 1));
    }
    
    /**
     * Delegates to createNew_2 but is declared to return DString.
     */
    public static DString createNew(DbMgr mgr, String s) {
        return createNew_2(mgr, s);
    }

    public static class Load implements DbMgrObjectLoader {
        public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws IOException {
            DHugeString string = new DHugeString(offset);
            string.value= f.readUTFHuge();
            return string;
        }
        public Class<? extends IDObject> getHostClass() {
            return DHugeString.class;
        }
    }

}
