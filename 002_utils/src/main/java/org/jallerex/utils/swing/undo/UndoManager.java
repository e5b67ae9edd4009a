package org.jallerex.utils.swing.undo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import org.jallerex.utils.logging.LoggerUtils;

/**
 * Manages a queue of undo records.
 */
public class UndoManager {

	/**
	 * Queue of undo records.
	 */
	private ArrayList<UndoRecord> undoQueue = new ArrayList<UndoRecord>();
	
	/**
	 * Position within the queue, i.e. index the next edit is inserted at.
	 */
	private int queuePosition = 0;
	
	/**
	 * Context providing actions the edits are being performed on.
	 */
	private Object context;
	
	/**
	 * Indicate an undo or redo operation is in progress.
	 */
	private boolean processing;

	/**
	 * Undo queue capacity.
	 */
	private int capacity = 100;
	
	/**
	 * Creates a new instance for the specified context.
	 * @param context context providing actions the edits are being performed on
	 */
	public UndoManager(Object context) {
		this.context = context;
	}
	
	/**
	 * Adds the specified record to the queue.
	 * @param record record to be added
	 */
	public void add(UndoRecord record) {
		// Records created while an undo or redo runs are dropped, so replaying edits never queues
		// new ones.
		if (processing) return;
		
		fine("adding undo record {0}", record);
		
		// Inside an open group, records are collected instead of queued; endUndoGroup queues them
		// as one.
		if (!groups.isEmpty()) {
			groups.peek().records.add(record);
			return;
		}
		
		// Adding after undos discards the redoable tail: size 5 at position 3 leaves 3 records.
		undoQueue.subList(queuePosition, undoQueue.size()).clear();
		
		// Only the record just before the cursor may absorb the new one; if it does, nothing is
		// queued.
		if (canUndo()) {
			UndoRecord last = getRecordToBeUndone();
			if (last.mergeWith(record)) return;
		}
		
		undoQueue.add(queuePosition++, record);
		
		// Oldest entries are trimmed: position 101 with capacity 100 drops the first record and
		// leaves position 100.
		if (queuePosition > capacity) {
			int extra = queuePosition - capacity;
			undoQueue.subList(0, extra).clear();
			queuePosition -= extra;
		}
	}

	/**
	 * Logs the specified message with a record as an argument.
	 * @param message message to be logged
	 * @param record record to be logged 
	 */
	private void fine(String message, UndoRecord record) {
		// The argument text is built on every call, whatever the log level.
		LoggerUtils.fine(UndoManager.class, message, record.getDisplayName(Locale.ENGLISH) + " " + record.toString());
	}

	/**
	 * Undoes the last unredone record if possible.
	 */
	public void undo() {
		// The flag is set before the check and cleared in finally, so add ignores what record.undo
		// produces even if it throws.
		processing = true;
		try {
			if (!canUndo()) return;
			// The cursor moves before the call, so during undo the record already counts as
			// redoable.
			UndoRecord record = undoQueue.get(--queuePosition);
			record.undo();
		} finally {
			processing = false;
		}
	}
	
	/**
	 * Redoes the last undone record if possible.
	 */
	public void redo() {
		processing = true;
		try {
			if (!canRedo()) return;
			UndoRecord record = undoQueue.get(queuePosition++);
			record.redo();
		} finally {
			processing = false;
		}
	}
	
	/**
	 * Returns whether an undo operation is possible.
	 * @return <code>true</code> if any record can be undone, <code>false</code> otherwise
	 */
	public boolean canUndo() {
		if (queuePosition > 0) return true;
		return false;
	}

	/**
	 * Returns whether a redo operation is possible.
	 * @return <code>true</code> if any record can be redone, <code>false</code> otherwise
	 */
	public boolean canRedo() {
		if (queuePosition < undoQueue.size()) return true;
		return false;
	}

	/**
	 * Returns display name of last undoable edit for the specified locale.
	 * @param locale locale used for translating the display name
	 * @return name of last undoable edit, or <code>null</code> if none is available
	 */
	public String getUndoDisplayName(Locale locale) {
		UndoRecord record = getRecordToBeUndone();
		return record != null ? record.getDisplayName(locale) : null;
	}
	
	/**
	 * Returns display name of last redoable edit for the specified locale.
	 * @param locale locale used for translating the display name
	 * @return name of last redoable edit, or <code>null</code> if none is available
	 */
	public String getRedoDisplayName(Locale locale) {
		UndoRecord record = getRecordToBeRedone();
		return record != null ? record.getDisplayName(locale) : null;
	}
	
	/**
	 * Returns last undoable record.
	 * @return last undoable edit, or <code>null</code> if none is available
	 */
	public UndoRecord getRecordToBeUndone() {
		return canUndo() ? undoQueue.get(queuePosition - 1) : null;
	}
	
	/**
	 * Returns last redoable record.
	 * @return last redoable edit, or <code>null</code> if none is available
	 */
	public UndoRecord getRecordToBeRedone() {
		return canRedo() ? undoQueue.get(queuePosition) : null;
	}

	/**
	 * Returns context providing actions the edits are being performed on.
	 * @return context providing actions the edits are being performed on
	 */
	public Object getContext() {
		return context;
	}
	
	/**
	 * Records collected between startUndoGroup and endUndoGroup.
	 */
	private static class Group {
		private ArrayList<UndoRecord> records = new ArrayList<UndoRecord>();
		private String displayName;
		public Group(String displayName) {
			this.displayName = displayName;
		}
	}
	
	/**
	 * Groups nest; an inner group that ends goes into the enclosing one.
	 */
	private Stack<Group> groups = new Stack<Group>();

	/**
	 * Each call needs a matching endUndoGroup, or add keeps collecting and nothing reaches the
	 * queue.
	 */
	public void startUndoGroup(String displayName) {
		groups.push(new Group(displayName));
	}

	public void endUndoGroup() {
		// Pop precedes add, so the result goes to the enclosing group or, at top level, to the
		// queue. An empty stack throws EmptyStackException.
		Group group = groups.pop();
		// A single record is queued unwrapped; an empty group adds nothing.
		if (group.records.size() == 1) {
			add(group.records.get(0));
		} else if (group.records.size() > 1) {
			CompoundUndoRecord compound = new CompoundUndoRecord(group.displayName, group.records.toArray(new UndoRecord[group.records.size()]));
			add(compound);
		}
	}
}
