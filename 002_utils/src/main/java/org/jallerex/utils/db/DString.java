/*
 * A string value that is either light, held only in memory to serve as a lookup key, or stored in
 * the database through createNew or commit. Load rebuilds a stored instance from its saved UTF
 * form. Equality requires the same class and the same text.
 */
package org.jallerex.utils.db;

import java.io.IOException;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.io.IOUtils;

public class DString extends DObject implements ILightObject {
	private boolean light;
	protected String value;

	protected DString(DOffset offset) {
		super(offset);
	}

	public DString(String value) {
		this.value = value;
		light = true;
	}

	protected DString() {}

	protected DString(DbMgr db, String value) {
		this.value = value;
		createObject(db);
	}

	public String getValue() {
		return value;
	}

	public static DString createNew(DbMgr db, String value) {
		// Values longer than 65535 encoded bytes are stored as DHugeString.
		if (IOUtils.utfLength(value) > 0xffff)
			return new DHugeString(db, value);
		return new DString(db, value);
	}

	/**
	 * writeUTF writes a two-byte length prefix and then the encoded bytes, which matches the 2 +
	 * utfLength counted by binarySize.
	 */
	public IRandomAccessFile save() throws IOException {
		IRandomAccessFile stream = super.save();
		stream.writeUTF(value);
		return stream;
	}

	public int binarySize() {
		return super._binarySize() + 2 + IOUtils.utfLength(value);
	}

	static class Load implements DbMgrObjectLoader {
		public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset)
			throws IOException {
			DString string = new DString(offset);
			string.value = f.readUTF();
			return string;
		}

		public Class<? extends IDObject> getHostClass() {
			return DString.class;
		}
	}


	@Override
	public String toString() {
		return value != null ? value : "<null>";
	}

	public int compareTo(IDObject o) {
		if (o instanceof DString) {
			return DefaultComparator.compareTo(value, ((DString) o).value);
		}
		throw new IllegalArgumentException("cannot compare DString with " + o);
	}

	/**
	 * Returns a new stored copy and leaves this instance unchanged.
	 */
	public DString commit(DbMgr db) {

		return createNew(db, value);
	}

	public boolean isLight() {
		return light;
	}

	@Override
	public boolean equals(Object obj) {
		// The exact-class check means a DString never equals a DStringNC with the same text.
		if (obj == null || obj.getClass() != getClass())
			return false;
		if (!DefaultComparator.equal(((DString) obj).value, value))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return value.hashCode() ^ getClass().hashCode();
	}
	
	/**
	 * The copy is made light again and given the ZERO offset, so it is an unstored copy.
	 */
	@Override
	public DString clone() {
		try {
			DString clone = (DString) super.clone();
			clone.light = true;
			clone.offset = DOffset.ZERO;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Bumps the last character by one, for example "abc" gives light "abd". An empty value throws
	 * StringIndexOutOfBoundsException.
	 */
	public DString increment() {
		return new DString(value.substring(0, value.length() - 1) + (char)(value.charAt(value.length() - 1) + 1));
	}
}
