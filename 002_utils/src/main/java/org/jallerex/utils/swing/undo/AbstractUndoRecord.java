package org.jallerex.utils.swing.undo;

import java.util.Locale;

/**
 * Skeletal implementation of an UndoRecord.
 *
 */
public abstract class AbstractUndoRecord implements UndoRecord {

	/**
	 * Name of the edit.
	 */
	private String name;
	
	/**
	 * Creates a new record without a name.
	 */
	public AbstractUndoRecord() {
	}

	/**
	 * Creates a new record with the specified name.
	 * @param name name of the edit
	 */
	public AbstractUndoRecord(String name) {
		this.name = name;
	}

	/**
	 * Records never absorb a following record by default, so each add makes its own queue entry.
	 */
	@Override
	public boolean mergeWith(UndoRecord record) {
		return false;
	}
	
	@Override
	public String getDisplayName(Locale locale) {
		return name;
	} 

	@Override
	public int estimateMemoryConsumption() {
		// Fixed estimate used by every record that does not override it.
		return 128;
	}
	
}
