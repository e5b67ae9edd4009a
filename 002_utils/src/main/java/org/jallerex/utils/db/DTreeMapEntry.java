/*
 * Persistent tree-map node that holds its key, value, children and parent as DOffset references,
 * not as object references, so it can be written to and read back from a random-access file.
 * Setters replace an offset and call setDirty, and getters turn an offset back into an object
 * through getObject. save and Load.load must keep the same field order (key, value, left, right,
 * parent, then color), and binarySize must match what save writes.
 */
package org.jallerex.utils.db;

import java.io.IOException;
import java.util.Map;

public class DTreeMapEntry<K extends IDObject, V extends IDObject> extends
		DObject implements Map.Entry<K, V> {

	/**
	 * The constructor and the setters store DOffset.ZERO when they are given null.
	 */
	DOffset key = DOffset.ZERO;
	DOffset value = DOffset.ZERO;
	DOffset left = DOffset.ZERO;
	DOffset right = DOffset.ZERO;
	DOffset parent = DOffset.ZERO;
	boolean color = true; // true for black, false for red

	/**
	 * The order here (parent before left and right) differs from the save order, and
	 * getFollowUpNames must stay parallel to this array.
	 */
	public DOffset[] getFollowUps() {
		return new DOffset[] { key, value, parent, left, right };
	}

	public String[] getFollowUpNames() {
		return new String[] { "key", "value", "parent", "left", "right" };
	}

	/**
	 * Used only by Load, which fills every field from the file, so createObject is not called.
	 */
	private DTreeMapEntry(DOffset offset) {
		super(offset);
	}

	/**
	 * All fields are assigned before createObject(db), so the entry is created with its key, value
	 * and parent already set. Left and right stay ZERO.
	 */
	private DTreeMapEntry(DbMgr db, IDObject key, IDObject value,
			DTreeMapEntry parent) {
		this.key = key != null ? key.getOffset() : DOffset.ZERO;
		this.value = value != null ? value.getOffset() : DOffset.ZERO;
		this.parent = parent != null ? parent.getOffset() : DOffset.ZERO;
		createObject(db);
	}

	boolean isLeaf() {
		// The child offsets are compared to DOffset.ZERO by identity.
		if (left == DOffset.ZERO && right == DOffset.ZERO)
			return true;
		else
			return false;
	}

	public void setParent(DTreeMapEntry<K, V> value) {
		this.parent = value != null ? value.getOffset() : DOffset.ZERO;
		setDirty();
	}

	public void setLeft(DTreeMapEntry<K, V> value) {
		this.left = value != null ? value.getOffset() : DOffset.ZERO;
		setDirty();
	}

	public void setRight(DTreeMapEntry<K, V> value) {
		this.right = value != null ? value.getOffset() : DOffset.ZERO;
		setDirty();
	}

	public void setColor(boolean value) {
		this.color = value;
		setDirty();
	}

	public boolean getColor() {
		return color;
	}

	@SuppressWarnings("unchecked")
	public DTreeMapEntry<K, V> getLeft() {
		return (DTreeMapEntry<K, V>) getObject(left);
	}

	@SuppressWarnings("unchecked")
	public DTreeMapEntry<K, V> getRight() {
		return (DTreeMapEntry<K, V>) getObject(right);
	}

	@SuppressWarnings("unchecked")
	public DTreeMapEntry<K, V> getParent() {
		return (DTreeMapEntry<K, V>) getObject(parent);
	}

	@Override
	public IRandomAccessFile save() throws IOException {
		// The base header comes first, then the fields in the order that Load reads them.
		IRandomAccessFile file = super.save();
		key.write(file);
		value.write(file);
		left.write(file);
		right.write(file);
		parent.write(file);
		file.writeBoolean(color);
		return file;
	}

	public static <KK extends IDObject, VV extends IDObject> DTreeMapEntry<KK, VV> createNew(
			DbMgr db, KK key, VV value, DTreeMapEntry<KK, VV> parent) {
		return new DTreeMapEntry<KK, VV>(db, key, value, parent);
	}

	/**
	 * Reads the fields back in the exact order that save wrote them.
	 */
	static class Load implements DbMgrObjectLoader {

		public DObject load(DbMgr db, IRandomAccessFile file, DOffset offset)
				throws IOException {
			DTreeMapEntry<IDObject, IDObject> entry = new DTreeMapEntry<IDObject, IDObject>(
					offset);
			entry.key = DOffset.read(db, file);
			entry.value = DOffset.read(db, file);
			entry.left = DOffset.read(db, file);
			entry.right = DOffset.read(db, file);
			entry.parent = DOffset.read(db, file);
			entry.color = file.readBoolean();
			return entry;
		}

		public Class<? extends IDObject> getHostClass() {
			return DTreeMapEntry.class;
		}

	}

	@Override
	public int binarySize() {
		// Five offsets (key, value, left, right, parent) plus one byte for the color boolean.
		return super._binarySize() + DOffset.binaryLength() * 5
				+ 1/* BOOLEAN_LENGTH */;
	}

	public V getValue() {
		return (V) this.getObject(value);
	}

	public DOffset getValueOffset() {
		return this.value;
	}

	public K getKey() {
		return (K) this.getObject(key);
	}

	public V setValue(V object) {
		// The old value is resolved before the offset is overwritten, so the caller gets the
		// previous object.
		V oldValue = getValue();
		this.value = object != null ? object.getOffset() : DOffset.ZERO;
		this.setDirty();
		return oldValue;
	}

	public void setKey(K object) {
		// Unlike setValue, this has no null guard.
		this.key = object.getOffset();
		this.setDirty();
	}

	@Override
	public String toString() {
		return getKey() + "=" + getValue() + "["
				+ (this.color ? "B" : "R") + "]";
	}

}
