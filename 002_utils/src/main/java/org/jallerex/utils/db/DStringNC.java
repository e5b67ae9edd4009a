/*
 * A DString that compares, tests equality and hashes without regard to case, so "Abc" equals
 * "ABC". Unlike DString.createNew, its createNew always makes a DStringNC, with no switch to
 * DHugeString.
 */
package org.jallerex.utils.db;

import java.io.IOException;
import java.util.Locale;

public class DStringNC extends DString {

	protected DStringNC(DOffset offset) {
		super(offset);
	}

	public DStringNC(String value) {
		super(value);
	}

	protected DStringNC() {}

	protected DStringNC(DbMgr db, String value) {
		super(db, value);
	}

	public static DStringNC createNew(DbMgr db, String value) {
		return new DStringNC(db, value);
	}

	@Override
	public int compareTo(IDObject o) {
		// Casting the argument means comparing against any type other than DStringNC throws
		// ClassCastException.
		return String.CASE_INSENSITIVE_ORDER.compare(getValue(), ((DStringNC) o).getValue());
	}

	@Override
	public boolean equals(Object obj) {
		if (! (obj instanceof DStringNC) || String.CASE_INSENSITIVE_ORDER
				.compare(getValue(), ((DStringNC) obj).getValue()) != 0)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes the text upper-cased with Locale.ROOT, so values that are equal apart from case
		// get the same hash.
		return value.toUpperCase(Locale.ROOT).hashCode() ^ getClass().hashCode();
	}
	
	/**
	 * The stored copy is a DStringNC too, so it keeps comparing without case.
	 */
	@Override
	public DStringNC commit(DbMgr db) {
		return createNew(db, value);
	}

	@Override
	public DStringNC clone() {
		// The inherited clone already resets the copy to light with the ZERO offset.
		return (DStringNC) super.clone();
	}

	/**
	 * Reads the saved UTF text back into a DStringNC, so it keeps comparing without case after
	 * loading.
	 */
	static class Load implements DbMgrObjectLoader {
		public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset)
			throws IOException {
			DStringNC string = new DStringNC(offset);
			string.value = f.readUTF();
			return string;
		}

		public Class<? extends IDObject> getHostClass() {
			return DStringNC.class;
		}
	}
}
