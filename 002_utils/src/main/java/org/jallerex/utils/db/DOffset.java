/*
 * Identifies a record by its int position in a DbMgr file together with that db, and is written as
 * a 4-byte int. A stored zero reads back as the shared ZERO instance, whose db is null, so lookups
 * through it return null. As a GraphNode it lets traversals move from an offset to the offsets its
 * object refers to.
 */
package org.jallerex.utils.db;

import java.io.IOException;

import org.jallerex.utils.algorithms.GraphNode;
import org.jallerex.utils.lang.HexEncoder;

public class DOffset implements Comparable, GraphNode {

    private DbMgr db;
    private int offset;

    public DbMgr getDb() {
        return db;
    }

    public DOffset(DbMgr db, long value) {
        // Positions above Integer.MAX_VALUE are rejected because they must fit the 4-byte stored
        // form.
        if (value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(new StringBuilder().append("offset ").append(value).append(" is too large").toString());
        }
        this.db = db;
        offset = (int) value;
    }

    public long longValue() {
        return (long) offset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Ordering uses only the position value, while equals also requires the same db instance.
     */
    public int compareTo(Object o) {
        if (!(o instanceof DOffset)) {
            throw new IllegalArgumentException(new StringBuilder().append("cannot compare DOffset with ").append(o.getClass()).toString());
        }
        long l = longValue();
        long r = ((DOffset) o).longValue();
        if (l == r) {
            return 0;
        } else {
            return l < r ? -1 : 1;
        }
    }
    private static int binaryLength = 4;

    public static int binaryLength() {
        return binaryLength;
    }

    public void write(IRandomAccessFile f) throws IOException {
        f.writeInt(offset);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DOffset)) {
            return false;
        }
        DOffset dest = (DOffset) obj;
        if (longValue() != dest.longValue()) {
            return false;
        }
        if (db != dest.db) {
            return false;
        }
        return true;
    }

    public static DOffset read(DbMgr db, IRandomAccessFile f) throws IOException {
        int r = f.readInt();
        return r == 0
                ? DOffset.ZERO
                : new DOffset(db, r);
    }

    public static DOffset[] read(DbMgr db, IRandomAccessFile f, int sz) throws IOException {
        int[] array = f.readInts(sz);
        DOffset[] r = new DOffset[sz];
        for (int i = 0; i < sz; i++) {
            // Zero entries map to ZERO, as in the single read.
            r[i] = array[i] == 0 ? DOffset.ZERO : new DOffset(db, array[i]);
        }
        return r;
    }

    public String toString() {
        return HexEncoder.toHex(offset, 9);
    }

    @Override
    public int hashCode() {
        // Equal positions in different dbs usually hash differently through the db hash; ZERO
        // hashes to 0.
        return offset ^ (db != null ? db.hashCode() : 0);
    }
    public static final DOffset ZERO = new DOffset(null, 0);

    public DOffset[] getFollowUps() {
        if (db == null) {
            return null;
        }
        // Returns null when there is no db or no object at this position; otherwise it returns the
        // object's own follow-ups.
        IDObject object = db.getObject(this, false);
        if (object == null) {
            return null;
        }
        return object.getFollowUps();
    }

    public IDObject get() {
        return db != null ? db.getObject(this, false) : null;
    }

    public IDObject getCached() {
        return db != null ? db.getObject(this, true) : null;
    }
}
