/*
 * Wraps a long as a database object that is either light or persistent. A light one is an
 * in-memory value with no record; a persistent one is stored in its own 10-byte record. commit
 * turns a light value into a new persistent one through createNew, and clone makes a light copy
 * with no offset.
 */
package org.jallerex.utils.db;

import java.io.IOException;

public class DLong extends DObject implements ILightObject {

    protected long value;
    private boolean light;

    private DLong(DOffset offset) {
        super(offset);
    }

    public DLong(long v) {
        value = v;
        light = true;
    }

    private DLong(DbMgr db, long v) {
        value = v;
        createObject(db);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long v) {
        if (value != v) {
            value = v;
            // A light object's ZERO offset has no db, so only persistent objects report the
            // change.
            if (!light) {
                setDirty();
            }
        }
    }

    public IDObject commit(DbMgr db) {
        return createNew(db, value);
    }

    public boolean isLight() {
        return light;
    }

    public static DLong createNew(DbMgr db, long v) {
        return new DLong(db, v);
    }

    public IRandomAccessFile save() throws IOException {
        IRandomAccessFile f = super.save();
        f.writeLong(value);
        return f;
    }

    public int binarySize() {
        // Two bytes of type code plus eight for the value, matching save.
        return super._binarySize()
                + 8; //value
    }

    static class Load implements DbMgrObjectLoader {

        public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws IOException {
            DLong obj = new DLong(offset);
            obj.value = f.readLong();
            return obj;
        }

        public Class<? extends IDObject> getHostClass() {
            return DLong.class;
        }
    }

    public String toString() {
        return new StringBuilder().append(value).toString();
    }

    public int compareTo(IDObject o) {
        // Only DLong values can be compared; any other type throws.
        if (o instanceof DLong) {
            return new Long(value).compareTo(new Long(((DLong) o).value));
        }
        throw new IllegalArgumentException(new StringBuilder().append("cannot compare DLong with ").append(o).toString());
    }

    @Override
    public DLong clone() {
        DLong n;
        try {
            n = (DLong) super.clone();
            // The copy is detached: it is light and has no offset, so edits to it never mark the
            // original's record dirty.
            n.light = true;
            n.offset = DOffset.ZERO;
            return n;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
