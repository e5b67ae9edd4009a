/*
 * Base for objects stored as records in a DbMgr file. Each record begins with a two-byte type code
 * from the db; subclasses override save to call super.save and then write their own fields to the
 * same stream, and binarySize must report the same length. An object gets its position in one of
 * two ways: when loaded, through the offset constructor, which registers it, or when new, through
 * createObject, which reserves space with db.append. setDirty reports an object to the db once,
 * until resetDirty clears the flag.
 */
package org.jallerex.utils.db;

import java.io.IOException;

public abstract class DObject implements IDObject {

    private boolean dirty = false;
    protected DOffset offset = DOffset.ZERO;

    public IRandomAccessFile save() throws IOException {
        return saveObject();
    }

    protected IRandomAccessFile saveObject() throws IOException {
        IRandomAccessFile f = getStream();
        f.writeShort(offset.getDb().getCodeForType(getClass()));
        return f;
    }

    protected static final int typeCodeBinaryLength = 2;

    protected IRandomAccessFile getStream() {
        return offset.getDb().getStream(offset);
    }

    protected IRandomAccessFile getStreamContinue() {
        return offset.getDb().getStream();
    }

    /**
     * Live instance count, raised by both constructors and lowered in finalize.
     */
    private static int instances = 0;

    protected DObject() {
        synchronized (DObject.class) {
            ++instances;
        }
    }

    protected DObject(DOffset offset) {
        synchronized (DObject.class) {
            ++instances;
        }
        this.offset = offset;
        register();
    }

    public static int getInstances() {
        return instances;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        synchronized (DObject.class) {
            --instances;
        }
    }

    private void register() {
        offset.getDb().register(this);
    }

    public abstract int binarySize();

    protected int _binarySize() {
        return typeCodeBinaryLength;
    }

    protected static IDObject getObject(DOffset v) {
        return v.getDb() != null
                ? v.getDb().getObject(v, false)
                : null;
    }

    protected void createObject(DbMgr db) {
        // The record length is taken from binarySize, so any subclass fields it depends on must be
        // set before this call.
        offset = new DOffset(db, db.append(binarySize()));
        register();
        // Clearing the flag first makes the following setDirty always report the new object to the
        // db.
        dirty = false;
        setDirty();
    }

    public boolean isDirty() {
        return dirty;
    }

    protected void setDirty() {
        if (!dirty) {
            dirty = true;
            offset.getDb().dirtySet(this);
        }
    }

    public void resetDirty() {
        dirty = false;
    }

    public DOffset getOffset() {
        return offset;
    }

    public String identity() {
        return new StringBuilder().append(super.hashCode()).toString();
    }

    public int compareTo(IDObject o) {
        return offset.compareTo(o.getOffset());
    }

    public DOffset[] getFollowUps() {
        return null;
    }

    public Boolean hasFollowUps() {
        return null;
    }

    public String[] getFollowUpNames() {
        return null;
    }

    @Override
    public int hashCode() {
        if (offset != null) {
            return 31 * offset.hashCode();
        }
        return super.hashCode();
    }
}
