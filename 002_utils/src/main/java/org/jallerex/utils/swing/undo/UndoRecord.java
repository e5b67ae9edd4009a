package org.jallerex.utils.swing.undo;

import java.util.Locale;

/**
 * One undoable edit kept by an UndoManager.
 */
public interface UndoRecord {
	void undo();

	void redo();

	/**
	 * Tries to absorb record, the edit made right after this one, so that both undo in one step.
	 * @return <code>true</code> if record was absorbed and must not be queued
	 */
	boolean mergeWith(UndoRecord record);

	/**
	 * Name of the edit shown in menus, such as "Typing", or <code>null</code>.
	 */
	String getDisplayName(Locale locale);

	/**
	 * Rough size of the record in bytes.
	 */
	int estimateMemoryConsumption();
}
