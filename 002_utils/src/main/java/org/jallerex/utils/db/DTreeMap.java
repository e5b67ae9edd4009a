/*
 * Keeps a sorted map as a persistent red-black tree whose nodes are DTreeMapEntry records linked
 * by offsets, while this record holds only the root offset and the entry count. Lookups walk down
 * from getRootEntry using the key's compareTo. put and deleteEntry change the links and then
 * restore the colouring through fixAfterInsertion and fixAfterDeletion, whose rotations may
 * replace the root through setRootEntry. Every change to root or size calls setDirty so that save
 * writes them again, and loadImpl reads them back in the same order. Entries are compared by
 * offset with same, rather than by reference.
 */
package org.jallerex.utils.db;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Sorted map kept in the database as a red-black tree of DTreeMapEntry records. Keys are ordered
 * by their compareTo. This record holds only the root entry's offset and the size; a null value is
 * stored as DOffset.ZERO, which makes the map usable as a set (add, removeKey).
 */
public class DTreeMap<K extends IDObject, V extends IDObject> extends DObject {
	/**
	 * Colours are booleans, and colorOf treats a missing child as BLACK, as red-black leaves are.
	 */
	private static final boolean RED = false;
	private static final boolean BLACK = true;

	/**
	 * DOffset.ZERO stands for an empty tree; hasFollowUps and setRootEntry rely on it.
	 */
	private DOffset root = DOffset.ZERO;
	private int size = 0;

	protected DTreeMap(DOffset offset) {
		super(offset);
	}

	protected DTreeMap(DbMgr db) {
		// Makes a new record in db; createNew is the public way to call it.
		createObject(db);
	}

	public static <KK extends IDObject, VV extends IDObject> DTreeMap<KK, VV> createNew(DbMgr db) {
		return new DTreeMap<KK, VV>(db);
	}

	/**
	 * Reads the fields that save writes after the type code; loaders of subclasses call it.
	 */
	protected void loadImpl(DbMgr db, IRandomAccessFile f) throws IOException {
		// Must read in the order save writes: the root offset first, then the int size.
		root = DOffset.read(db, f);
		size = f.readInt();
	}

	@Override
	public IRandomAccessFile save() throws IOException {
		IRandomAccessFile f = super.save();
		root.write(f);
		f.writeInt(size);
		return f;
	}

	@Override
	public int binarySize() {
		// The base record, one offset for the root and 4 bytes for the int size, matching what
		// save writes.
		return super._binarySize() + DOffset.binaryLength() + 4;
	}

	static class Load implements DbMgrObjectLoader {
		public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws IOException {
			// Builds the map over the record found at offset and fills root and size from the
			// file.
			DTreeMap<IDObject, IDObject> map = new DTreeMap<IDObject, IDObject>(offset);
			map.loadImpl(db, f);
			return map;
		}

		public Class<? extends IDObject> getHostClass() {
			return DTreeMap.class;
		}
	}

	public DOffset[] getFollowUps() {
		// Only the root is listed, since every other entry is reached through the entries
		// themselves.
		return new DOffset[] { root };
	}

	public String[] getFollowUpNames() {
		return new String[] { "root" };
	}

	public Boolean hasFollowUps() {
		return root != DOffset.ZERO;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public boolean containsKey(Object key) {
		return getEntry(key) != null;
	}

	public V get(Object key) {
		DTreeMapEntry<K, V> entry = getEntry(key);
		return entry != null ? entry.getValue() : null;
	}

	/**
	 * The key must be an IDObject; it is compared with the stored keys by its own compareTo.
	 */
	public DTreeMapEntry<K, V> getEntry(Object key) {
		// A key that is not an IDObject throws ClassCastException; the argument's own compareTo
		// decides the direction at each step.
		IDObject k = (IDObject) key;
		DTreeMapEntry<K, V> p = getRootEntry();
		while (p != null) {
			// For example, with keys 10, 20 and 30 and 20 at the root, looking up 30 goes right
			// once and finds it on the second comparison.
			int cmp = k.compareTo(p.getKey());
			if (cmp < 0)
				p = p.getLeft();
			else if (cmp > 0)
				p = p.getRight();
			else
				return p;
		}
		return null;
	}

	/**
	 * Light keys and values are committed first, so that the tree refers to stored objects only.
	 * Returns the previous value.
	 */
	public V put(K key, V value) {
		DbMgr db = offset.getDb();
		// Committed before the compare and the store, so the entry holds the stored object that
		// commit returns.
		key = committed(key);
		value = committed(value);
		DTreeMapEntry<K, V> t = getRootEntry();
		// An empty tree gets a single root entry with no parent, and no rebalancing is needed.
		if (t == null) {
			setRootEntry(DTreeMapEntry.createNew(db, key, value, null));
			size = 1;
			setDirty();
			return null;
		}
		int cmp;
		DTreeMapEntry<K, V> parent;
		do {
			parent = t;
			// The parent is remembered at each step, so that when t falls off the tree the new
			// entry can be hung under it.
			cmp = key.compareTo(t.getKey());
			if (cmp < 0)
				t = t.getLeft();
			else if (cmp > 0)
				t = t.getRight();
			else
				return t.setValue(value);
		} while (t != null);
		DTreeMapEntry<K, V> e = DTreeMapEntry.createNew(db, key, value, parent);
		// The sign of the last comparison tells on which side of the parent the new entry belongs.
		if (cmp < 0)
			parent.setLeft(e);
		else
			parent.setRight(e);
		// The new entry starts red, and fixAfterInsertion repairs any red-red pair it creates.
		fixAfterInsertion(e);
		++size;
		setDirty();
		return null;
	}

	/**
	 * Adds the key with a null value; false when it is there already.
	 */
	public boolean add(K key) {
		// Two lookups are made, but this lets a null value count as present, which put alone
		// cannot tell apart.
		if (containsKey(key))
			return false;
		put(key, null);
		return true;
	}

	public V remove(Object key) {
		DTreeMapEntry<K, V> p = getEntry(key);
		if (p == null)
			return null;
		// Read before deleteEntry, which may overwrite p with its successor's key and value.
		V oldValue = p.getValue();
		deleteEntry(p);
		return oldValue;
	}

	/**
	 * Unlike remove, tells whether the key was there also when its value is null.
	 */
	public boolean removeKey(Object key) {
		DTreeMapEntry<K, V> p = getEntry(key);
		if (p == null)
			return false;
		deleteEntry(p);
		return true;
	}

	/**
	 * Live view in key order; its iterator supports remove.
	 */
	public Set<K> keySet() {
		return new AbstractSet<K>() {
			public Iterator<K> iterator() {
				return new EntryIterator<K>() {
					K value(DTreeMapEntry<K, V> e) {
						return e.getKey();
					}
				};
			}

			public int size() {
				return size;
			}

			public boolean contains(Object o) {
				return containsKey(o);
			}

			public boolean remove(Object o) {
				return removeKey(o);
			}
		};
	}

	/**
	 * Live view of the values in key order.
	 */
	public Collection<V> values() {
		return new AbstractCollection<V>() {
			public Iterator<V> iterator() {
				return new EntryIterator<V>() {
					V value(DTreeMapEntry<K, V> e) {
						return e.getValue();
					}
				};
			}

			public int size() {
				return size;
			}
		};
	}

	private abstract class EntryIterator<T> implements Iterator<T> {
		/**
		 * Starts at the smallest key, taken when the iterator is made, not when hasNext is first
		 * called.
		 */
		private DTreeMapEntry<K, V> next = getFirstEntry();
		private DTreeMapEntry<K, V> lastReturned;

		abstract T value(DTreeMapEntry<K, V> e);

		public boolean hasNext() {
			return next != null;
		}

		public T next() {
			if (next == null)
				throw new NoSuchElementException();
			lastReturned = next;
			// The successor is found before returning, so a later remove of lastReturned still
			// knows where to continue.
			next = successor(next);
			return value(lastReturned);
		}

		public void remove() {
			if (lastReturned == null)
				throw new IllegalStateException();
			// An entry with two children takes over its successor's key and value, so the
			// successor's content is found in lastReturned afterwards.
			if (lastReturned.getLeft() != null && lastReturned.getRight() != null)
				next = lastReturned;
			// With next moved back to lastReturned for the two-children case, iteration resumes at
			// the record that now holds the successor's content.
			deleteEntry(lastReturned);
			lastReturned = null;
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends IDObject> T committed(T value) {
		// Only a light object is committed; a stored one, or null, passes through unchanged.
		if (value instanceof ILightObject && ((ILightObject) value).isLight())
			return (T) ((ILightObject) value).commit(offset.getDb());
		return value;
	}

	@SuppressWarnings("unchecked")
	private DTreeMapEntry<K, V> getRootEntry() {
		return (DTreeMapEntry<K, V>) getObject(root);
	}

	private void setRootEntry(DTreeMapEntry<K, V> e) {
		// A null entry empties the tree by storing DOffset.ZERO, and a new root always loses its
		// parent link.
		root = e != null ? e.getOffset() : DOffset.ZERO;
		if (e != null)
			e.setParent(null);
		setDirty();
	}

	private DTreeMapEntry<K, V> getFirstEntry() {
		DTreeMapEntry<K, V> p = getRootEntry();
		if (p != null)
			while (p.getLeft() != null)
				p = p.getLeft();
		return p;
	}

	/**
	 * Entries are compared by offset, since one record may be loaded more than once.
	 */
	private static boolean same(DTreeMapEntry<?, ?> a, DTreeMapEntry<?, ?> b) {
		// Offsets decide identity: two loaded copies of one record are the same entry, and two
		// nulls are the same too.
		return a == null ? b == null : b != null && a.getOffset().equals(b.getOffset());
	}

	private DTreeMapEntry<K, V> successor(DTreeMapEntry<K, V> t) {
		// With a right subtree, the successor is its leftmost entry.
		if (t.getRight() != null) {
			DTreeMapEntry<K, V> p = t.getRight();
			while (p.getLeft() != null)
				p = p.getLeft();
			return p;
		}
		DTreeMapEntry<K, V> p = t.getParent();
		DTreeMapEntry<K, V> ch = t;
		// Without one, the walk climbs while coming from a right child; the first ancestor reached
		// from the left is the successor, and reaching null means t was the largest.
		while (p != null && same(ch, p.getRight())) {
			ch = p;
			p = p.getParent();
		}
		return p;
	}

	private void deleteEntry(DTreeMapEntry<K, V> p) {
		// Size and dirtiness are updated first, since every path below removes exactly one entry.
		--size;
		setDirty();
		// An entry with two children takes its successor's content, and the successor, which has
		// no left child, is the one actually unlinked.
		if (p.getLeft() != null && p.getRight() != null) {
			DTreeMapEntry<K, V> s = successor(p);
			p.setKey(s.getKey());
			p.setValue(s.getValue());
			p = s;
		}
		// After that step p has at most one child, which takes p's place.
		DTreeMapEntry<K, V> replacement = p.getLeft() != null ? p.getLeft() : p.getRight();
		DTreeMapEntry<K, V> parent = p.getParent();
		if (replacement != null) {
			replacement.setParent(parent);
			if (parent == null)
				setRootEntry(replacement);
			else if (same(p, parent.getLeft()))
				parent.setLeft(replacement);
			else
				parent.setRight(replacement);
			p.setLeft(null);
			p.setRight(null);
			p.setParent(null);
			// Removing a red entry keeps every path's black count, so only a black one needs
			// fixing.
			if (p.getColor() == BLACK)
				fixAfterDeletion(replacement);
		} else if (parent == null) {
			setRootEntry(null);
		} else {
			// A black leaf is fixed while still linked, acting as the spot that is short one
			// black, and only then unlinked.
			if (p.getColor() == BLACK)
				fixAfterDeletion(p);
			// Parent is read again because the rotations in fixAfterDeletion may have moved p.
			parent = p.getParent();
			if (parent != null) {
				if (same(p, parent.getLeft()))
					parent.setLeft(null);
				else if (same(p, parent.getRight()))
					parent.setRight(null);
				p.setParent(null);
			}
		}
	}

	private static <K extends IDObject, V extends IDObject> boolean colorOf(DTreeMapEntry<K, V> p) {
		return p == null ? BLACK : p.getColor();
	}

	private static <K extends IDObject, V extends IDObject> DTreeMapEntry<K, V> parentOf(DTreeMapEntry<K, V> p) {
		return p == null ? null : p.getParent();
	}

	private static <K extends IDObject, V extends IDObject> void setColor(DTreeMapEntry<K, V> p, boolean c) {
		// Writes only when the colour actually changes, and ignores null.
		if (p != null && p.getColor() != c)
			p.setColor(c);
	}

	private static <K extends IDObject, V extends IDObject> DTreeMapEntry<K, V> leftOf(DTreeMapEntry<K, V> p) {
		return p == null ? null : p.getLeft();
	}

	private static <K extends IDObject, V extends IDObject> DTreeMapEntry<K, V> rightOf(DTreeMapEntry<K, V> p) {
		return p == null ? null : p.getRight();
	}

	private void rotateLeft(DTreeMapEntry<K, V> p) {
		if (p == null)
			return;
		// The right child r must exist; r rises into p's place and its left subtree moves under p.
		DTreeMapEntry<K, V> r = p.getRight();
		DTreeMapEntry<K, V> rl = r.getLeft();
		p.setRight(rl);
		if (rl != null)
			rl.setParent(p);
		DTreeMapEntry<K, V> parent = p.getParent();
		r.setParent(parent);
		if (parent == null)
			setRootEntry(r);
		else if (same(parent.getLeft(), p))
			parent.setLeft(r);
		else
			parent.setRight(r);
		r.setLeft(p);
		p.setParent(r);
	}

	private void rotateRight(DTreeMapEntry<K, V> p) {
		if (p == null)
			return;
		// Mirror of rotateLeft: the left child l must exist, rises into p's place, and its right
		// subtree moves under p.
		DTreeMapEntry<K, V> l = p.getLeft();
		DTreeMapEntry<K, V> lr = l.getRight();
		p.setLeft(lr);
		if (lr != null)
			lr.setParent(p);
		DTreeMapEntry<K, V> parent = p.getParent();
		l.setParent(parent);
		if (parent == null)
			setRootEntry(l);
		else if (same(parent.getRight(), p))
			parent.setRight(l);
		else
			parent.setLeft(l);
		l.setRight(p);
		p.setParent(l);
	}

	private void fixAfterInsertion(DTreeMapEntry<K, V> x) {
		x.setColor(RED);
		// The loop runs while x and its parent are both red; stopping at the root keeps it from
		// reading a grandparent that is not there.
		while (x != null && !same(x, getRootEntry()) && colorOf(parentOf(x)) == RED) {
			DTreeMapEntry<K, V> parent = parentOf(x);
			DTreeMapEntry<K, V> grand = parentOf(parent);
			if (same(parent, leftOf(grand))) {
				DTreeMapEntry<K, V> y = rightOf(grand);
				// A red uncle lets recolouring alone fix this level, pushing the red up two levels
				// to grand.
				if (colorOf(y) == RED) {
					setColor(parent, BLACK);
					setColor(y, BLACK);
					setColor(grand, RED);
					x = grand;
				} else {
					// An inner child is turned outward first, so one rotation at the grandparent
					// finishes the fix.
					if (same(x, rightOf(parent))) {
						x = parent;
						rotateLeft(x);
					}
					setColor(parentOf(x), BLACK);
					setColor(parentOf(parentOf(x)), RED);
					rotateRight(parentOf(parentOf(x)));
				}
			} else {
				DTreeMapEntry<K, V> y = leftOf(grand);
				if (colorOf(y) == RED) {
					setColor(parent, BLACK);
					setColor(y, BLACK);
					setColor(grand, RED);
					x = grand;
				} else {
					if (same(x, leftOf(parent))) {
						x = parent;
						rotateRight(x);
					}
					setColor(parentOf(x), BLACK);
					setColor(parentOf(parentOf(x)), RED);
					rotateLeft(parentOf(parentOf(x)));
				}
			}
		}
		// The root may have been made red by the recolouring, and the root is always black.
		setColor(getRootEntry(), BLACK);
	}

	private void fixAfterDeletion(DTreeMapEntry<K, V> x) {
		// x carries one black too few on its side, and the loop ends when x is the root or is red.
		while (!same(x, getRootEntry()) && colorOf(x) == BLACK) {
			if (same(x, leftOf(parentOf(x)))) {
				DTreeMapEntry<K, V> sib = rightOf(parentOf(x));
				// A red sibling is rotated above the parent, so x gets a black sibling and the
				// cases below apply.
				if (colorOf(sib) == RED) {
					setColor(sib, BLACK);
					setColor(parentOf(x), RED);
					rotateLeft(parentOf(x));
					sib = rightOf(parentOf(x));
				}
				// When both of the sibling's children are black, the sibling turns red and the
				// shortage moves up to the parent.
				if (colorOf(leftOf(sib)) == BLACK && colorOf(rightOf(sib)) == BLACK) {
					setColor(sib, RED);
					x = parentOf(x);
				} else {
					// If only the near child is red, it is rotated outward so that the far child
					// is red.
					if (colorOf(rightOf(sib)) == BLACK) {
						setColor(leftOf(sib), BLACK);
						setColor(sib, RED);
						rotateRight(sib);
						sib = rightOf(parentOf(x));
					}
					setColor(sib, colorOf(parentOf(x)));
					setColor(parentOf(x), BLACK);
					setColor(rightOf(sib), BLACK);
					rotateLeft(parentOf(x));
					// With the far child red, one rotation and recolouring restore the counts, and
					// setting x to the root ends the loop.
					x = getRootEntry();
				}
			} else {
				DTreeMapEntry<K, V> sib = leftOf(parentOf(x));
				if (colorOf(sib) == RED) {
					setColor(sib, BLACK);
					setColor(parentOf(x), RED);
					rotateRight(parentOf(x));
					sib = leftOf(parentOf(x));
				}
				if (colorOf(rightOf(sib)) == BLACK && colorOf(leftOf(sib)) == BLACK) {
					setColor(sib, RED);
					x = parentOf(x);
				} else {
					if (colorOf(leftOf(sib)) == BLACK) {
						setColor(rightOf(sib), BLACK);
						setColor(sib, RED);
						rotateLeft(sib);
						sib = leftOf(parentOf(x));
					}
					setColor(sib, colorOf(parentOf(x)));
					setColor(parentOf(x), BLACK);
					setColor(leftOf(sib), BLACK);
					rotateRight(parentOf(x));
					x = getRootEntry();
				}
			}
		}
		// Painting x black settles a red x, or keeps the root black.
		setColor(x, BLACK);
	}
}
