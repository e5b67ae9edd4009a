package org.jallerex.utils.db;

/**
 * An object kept in a DbMgr file at its offset. Follow-ups are the offsets it refers to, with
 * matching names, so the stored objects can be walked as a graph.
 */
public interface IDObject extends Comparable<IDObject> {
	public DOffset getOffset();

	public DOffset[] getFollowUps();

	/**
	 * Null when unknown without loading the follow-ups.
	 */
	public Boolean hasFollowUps();

	public String[] getFollowUpNames();

	/**
	 * Number of bytes that save() writes.
	 */
	public int binarySize();

	/**
	 * Writes the object at its offset and returns the stream, positioned after it.
	 */
	public IRandomAccessFile save() throws java.io.IOException;

	public boolean isDirty();

	public void resetDirty();
}
