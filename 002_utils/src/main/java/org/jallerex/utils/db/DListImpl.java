/*
 * Stores a DList's element offsets in a fixed-size record of maxSize slots, so the record length
 * stays the same while elements are added or removed within that capacity. Each mutator marks the
 * record dirty through DObject, and the Load class rebuilds the record from the stored capacity
 * and count.
 */
package org.jallerex.utils.db;

import java.io.IOException;
import java.util.ArrayList;

import org.jallerex.utils.lang.CollectionUtils;

class DListImpl extends DObject {

    ArrayList<DOffset> list = new ArrayList<DOffset>();
    /**
     * Slot count of the record; DList.ensureSize keeps list.size() at or below it.
     */
    int maxSize = 0;

    private DListImpl(DOffset offset) {
        super(offset);
    }

    private DListImpl(DbMgr db, int N) {
        maxSize = N;
        createObject(db);
    }

    static DListImpl createNew(DbMgr db, int N) {
        return new DListImpl(db, N);
    }

    public IRandomAccessFile save() throws IOException {
        IRandomAccessFile f = super.save();
        f.writeInt(maxSize);
        f.writeInt(list.size());
        DOffset tmp;
        // Unused slots are padded with zero so the written length matches binarySize; with maxSize
        // 4 that is 2 + 4 + 4 + 4 * 4 = 26 bytes.
        for (int i = 0; i < maxSize; i++) {
            tmp = i < list.size() ? list.get(i) : DOffset.ZERO;
            tmp.write(f);
        }
        return f;
    }

    public int binarySize() {
        return super._binarySize()
                + 4 //maxSize
                + 4 //list.size
                + DOffset.binaryLength() * maxSize;
    }

    static class Load implements DbMgrObjectLoader {

        public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws IOException {
            DListImpl obj = new DListImpl(offset);
            obj.maxSize = f.readInt();
            int sz = f.readInt();
            // Only the first sz offsets are read; the padding slots are skipped.
            CollectionUtils.append(obj.list, DOffset.read(db, f, sz));
            return obj;
        }

        public Class<? extends IDObject> getHostClass() {
            return DListImpl.class;
        }
    }

    void add(DOffset pos) {
        list.add(pos);
        setDirty();
    }

    public DOffset remove(int i) {
        DOffset r = list.remove(i);
        setDirty();
        return r;
    }

    public boolean remove(DOffset o) {
        boolean r = list.remove(o);
        setDirty();
        return r;
    }

    public void add(int i, DOffset o) {
        list.add(i, o);
        setDirty();
    }
}
