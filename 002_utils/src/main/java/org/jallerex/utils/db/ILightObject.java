package org.jallerex.utils.db;

/**
 * An object that can exist in memory only, without an offset, for instance as a lookup key.
 */
public interface ILightObject {
	public boolean isLight();

	/**
	 * Returns a stored copy in the given database; this object stays as it is.
	 */
	public IDObject commit(DbMgr db);
}
