package org.jallerex.utils.swing.undo;

import java.util.Locale;

/**
 * Undo record that wraps up a sequence of other undo records.
 *
 */
public class CompoundUndoRecord extends AbstractUndoRecord {

	/**
	 * Wrapped undo records.
	 */
	private UndoRecord[] records;
	
	/**
	 * Name of the edit.
	 */
	private String displayName;
	
	/**
	 * Creates a new <code>CompoundUndoRecord</code> with the specified
	 * display name and undo records.
	 * @param displayName name of the edit
	 * @param records wrapped undo records
	 */
	public CompoundUndoRecord(String displayName, UndoRecord... records) {
		this.displayName = displayName;
		// The array is kept as passed, not copied, so later changes to it change what is undone
		// and redone.
		this.records= records;
	}

	@Override
	public void undo() {
		// undo in reverse order
		for (int i = records.length - 1; i >= 0; i--) {
			// Reverse order undoes each record against the state its later records had already
			// changed back.
			records[i].undo();
		}
	}

	@Override
	public void redo() {
		// redo in original order
		for (UndoRecord r: records) {
			r.redo();
		}
	}

	@Override
	public int estimateMemoryConsumption() {
		// The total is the sum of the parts, so an empty compound reports 0, not the default 128.
		int size = 0;
		for (UndoRecord r: records) size += r.estimateMemoryConsumption();
		return size;
	}

	@Override
	public String getDisplayName(Locale locale) {
		// The superclass name stays null here, since only this field is set.
		return displayName;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("Compound record");
		for (UndoRecord r: records)
			b.append("\r\n\t").append(r.toString());
		return b.toString();
	}
	
}
