/*
 * Presents a persisted list of database objects as a java.util.List. The DList record holds only
 * the offset of a separate DListImpl record, which stores the element offsets in a fixed number of
 * slots. The backing record is loaded lazily from that offset on first use. Element reads resolve
 * each stored offset back to an object through the owning DbMgr. When an insert would exceed the
 * slot count, ensureSize allocates a larger backing record, appends the old offsets to it and
 * marks the DList dirty so its new listOffset is saved. Bulk, search-by-value, set, sublist and
 * list-iterator operations throw UnsupportedOperationException.
 */
package org.jallerex.utils.db;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jallerex.utils.lang.CollectionUtils;

public class DList<T extends IDObject> extends DObject implements List<T> {

    /**
     * Resolves each offset from the wrapped iterator into its object on demand; remove acts on the
     * underlying offset list.
     */
    static class DListIterator<TT extends IDObject> implements Iterator<TT> {

        private Iterator<DOffset> innerIterator;
        private DbMgr db;

        public DListIterator(DbMgr db, Iterator<DOffset> iterator) {
            innerIterator = iterator;
            this.db = db;
        }

        public boolean hasNext() {
            return innerIterator.hasNext();
        }

        public TT next() {
            return (TT) getObject(innerIterator.next());
        }

        public void remove() {
            innerIterator.remove();
        }
    }

    /**
     * Cached backing record; it stays null until getList loads it or initializeSublist allocates
     * it.
     */
    protected DListImpl list;
    /**
     * Offset of the backing record as stored on disk; ZERO means no backing record exists yet, so
     * size() reports 0.
     */
    protected DOffset listOffset = DOffset.ZERO;
    protected DCompoundObject owner;

    protected DList(DOffset offset) {
        super(offset);
    }

    protected DList() {
    }

    protected DListImpl getList() {
        // The backing record is fetched only once and only when listOffset is nonzero, so callers
        // must handle a null result for a list that never had capacity.
        if (list == null && listOffset.longValue() != 0) {
            list = (DListImpl) offset.getDb().getObject(listOffset, false);
        }
        return list;
    }

    protected DOffset getOffset(int i) {
        DOffset v = getList().list.get(i);
        // A stored null entry reads back as ZERO.
        return v != null ? v : DOffset.ZERO;
    }

    public T get(int i) {
        // A ZERO entry has no db, so getObject returns null for it; this is how a null element
        // that was added comes back.
        return (T) getObject(getOffset(i));
    }

    public Boolean hasFollowUps() {
        return size() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    public DOffset[] getFollowUps() {
        DListImpl l = getList();
        return l != null ? l.list.toArray(new DOffset[l.list.size()]) : null;
    }

    @Override
    public String[] getFollowUpNames() {
        if (size() == 0) {
            return null;
        }
        String[] names = new String[size()];
        for (int i = 0; i < names.length; i++) {
            // Names are one-based positions: a list of three gives 1, 2 and 3.
            names[i] = new StringBuilder().append(i + 1).toString();
        }
        return names;
    }

    public IRandomAccessFile save() throws IOException {
        IRandomAccessFile f = super.save();
        // Written after the type code from DObject.save, giving the 2 + 4 byte record that
        // binarySize reports.
        listOffset.write(f);
        return f;
    }

    public void ensureSize(int desired) {
        if (desired > 0) {
            DListImpl old = getList();
            int mSize = old != null ? old.maxSize : 0;
            // grow by the current capacity, at least by 4
            if (mSize < desired) {
                // Capacity 0 asked for 1 becomes 0 + max(4, 0) = 4, and capacity 4 asked for 5
                // becomes 4 + 4 = 8.
                desired = mSize + Math.max(4, mSize);
                // This replaces list and listOffset with a new record, while old still refers to
                // the previous one for the copy below.
                initializeSublist(offset.getDb(), desired);
                if (old != null) {
                    CollectionUtils.append(getList().list, old.list);
                }
                // The DList record itself must be rewritten because its listOffset changed.
                setDirty();
            }
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("DList(").append(size()).append(")").toString();
    }

    protected void loadImpl(DbMgr db, IRandomAccessFile f) throws IOException {
        // Only the offset is read here; getList fetches the backing record later.
        listOffset = DOffset.read(db, f);
    }

    public int indexOf(Object obj) {
        // Matching uses DOffset.equals, so an element is found only by the same offset value in
        // the same db.
        return getList() != null ? getList().list.indexOf(((IDObject) obj).getOffset()) : -1;
    }

    public int lastIndexOf(Object obj) {
        return getList() != null ? getList().list.lastIndexOf(((IDObject) obj).getOffset()) : -1;
    }

    public int indexOfOffset(DOffset obj) {
        return getList() != null ? getList().list.indexOf(obj) : -1;
    }

    public int size() {
        DListImpl l = getList();
        return l != null ? l.list.size() : 0;
    }

    public Iterator offsetIterator() {
        return getList() != null ? getList().list.iterator() : Collections.EMPTY_LIST.iterator();
    }

    public Iterator<T> iterator() {
        DListImpl l = getList();
        if (l != null) {
            return new DListIterator<T>(offset.getDb(), getList().list.iterator());
        } else {
            return Collections.EMPTY_LIST.iterator();
        }
    }

    public boolean add(T obj) {
        add(size(), obj);
        return true;
    }

    public void add(int i, T obj) {
        // Capacity is secured first because the backing record has fixed slots and may not exist
        // yet.
        ensureSize(size() + 1);
        // A null element is stored as ZERO.
        getList().add(i, obj != null ? obj.getOffset() : DOffset.ZERO);
    }

    public T remove(int i) {
        DOffset o = getList().remove(i);
        if (o == null) {
            return null;
        } else {
            return (T) getObject(o);
        }
    }

    public boolean remove(Object obj) {
        return getList() != null && getList().remove(((IDObject) obj).getOffset());
    }

    protected void remove(DOffset obj) {
        if (getList() != null)
            getList().remove(obj);
    }

    protected void initialize(DbMgr db, int N) {
        // The backing record is allocated before the DList record, so listOffset is already set
        // when the DList record is created; N of zero or less creates no backing record.
        initializeSublist(db, N);
        createObject(db);
    }

    private void initializeSublist(DbMgr db, int N) {
        if (N > 0) {
            list = DListImpl.createNew(db, N);
            listOffset = list.getOffset();
        }
    }

    public int binarySize() {
        return super._binarySize() + DOffset.binaryLength();
    }

    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        }
        return false;
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public IDObject[] toArray() {
        IDObject[] t = new IDObject[size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = get(i);
        }
        return t;
    }

    public boolean contains(Object o) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public boolean containsAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public List<T> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    public ListIterator<T> listIterator() {
        throw new UnsupportedOperationException();
    }

    public ListIterator<T> listIterator(int i) {
        throw new UnsupportedOperationException();
    }

    public T set(int i, T o) {
        throw new UnsupportedOperationException();
    }

    public <T> T[] toArray(T[] a) {
        if (a.length < size()) {
            throw new UnsupportedOperationException();
        }
        // Only the first size() slots are written; any further slots of the array keep their
        // contents.
        for (int i = 0; i < size(); i++) {
            a[i] = (T) get(i);
        }
        return a;
    }
}
