/*
 * Read-only table model behind the database activity table, with one row per title and three
 * columns: the title, the current value as text, and a history queue drawn by HistoryRenderer.
 * Each getValueAt call reads fresh numbers from Runtime or mgr.getStat(), so the model keeps no
 * copy of the data. Because the listener methods do nothing and no change events are ever fired,
 * the table shows new values only when it is repainted, which DatabaseActivityPanel does on a
 * timer.
 */
package org.jallerex.utils.db.gui;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jallerex.utils.db.DObject;
import org.jallerex.utils.db.DbMgr;
import org.jallerex.utils.lang.FixedLengthLongQueue;
import org.jallerex.utils.text.Format;

class DatabaseActivityModel implements TableModel {
    /**
     * Row order here must match the index constants below: getRowCount uses this array's length,
     * so a new title also needs a constant and cases in getValue and getHistory.
     */
    private static String[] titles = {
        "Used Memory",
        "Total Memory",
        "Free Memory",
        "Max Memory",
        "Cached Objects",
        "Cache Accesses",
        "Cache Misses",
        "Cache Writes",
        "Cache Hit Ratio",
        "Dirty Pool Size",
        "Write Operations",
        "Bytes Written",
        "Average Write Operation Size",
        "Read Operations",
        "Bytes Read",
        "Hash Accesses",
        "Hash Iterations",
        "Average Hash Iterations per Access",
        "Database Object Instances"
    };

    private DbMgr mgr;

    public DatabaseActivityModel(DbMgr mgr) {
	this.mgr = mgr;
    }

    /**
     * Row indexes into titles, 0 to 18, one per title.
     */
    private static final int USED_MEMORY = 0;
    private static final int TOTAL_MEMORY = 1;
    private static final int FREE_MEMORY = 2;
    private static final int MAX_MEMORY = 3;
    private static final int CACHED_OBJECTS = 4;
    private static final int CACHE_ACCESSES_PER_SECOND = 5;
    private static final int CACHE_MISSES_PER_SECOND = 6;
    private static final int CACHE_WRITES_PER_SECOND = 7;
    private static final int CACHE_HIT_RATIO = 8;
    private static final int DIRTY_POOL_SIZE = 9;
    private static final int WRITE_OPERATIONS_PER_SECOND = 10;
    private static final int BYTES_WRITTEN_PER_SECOND = 11;
    private static final int AVERAGE_WRITE_OPERATION_SIZE = 12;
    private static final int READ_OPERATIONS_PER_SECOND = 13;
    private static final int BYTES_READ_PER_SECOND = 14;
    private static final int HASH_ACCESSES = 15;
    private static final int HASH_ITERATIONS = 16;
    private static final int AVERAGE_HASH_ITERATIONS_PER_ACCESS = 17;
    private static final int DATABASE_OBJECT_INSTANCES = 18;

    /**
     * Memory rows are computed from Runtime and formatted with Format.formatBytes, and the rest
     * come from the statistics object. The "" + prefix turns numeric results into Strings. For
     * example, used memory with 256 MB total and 100 MB free is 256 - 100 = 156 MB, then
     * formatted.
     */
    private Object getValue(int rowIndex) {
	switch (rowIndex) {
	case USED_MEMORY: return ""+Format.formatBytes(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
	case TOTAL_MEMORY: return ""+Format.formatBytes(Runtime.getRuntime().totalMemory());
	case FREE_MEMORY: return ""+Format.formatBytes(Runtime.getRuntime().freeMemory());
	case MAX_MEMORY: return ""+Format.formatBytes(Runtime.getRuntime().maxMemory());
	case CACHED_OBJECTS: return ""+mgr.getStat().getCacheSize();
	case CACHE_ACCESSES_PER_SECOND: return mgr.getStat().cacheAccesses.toString();
	case CACHE_MISSES_PER_SECOND: return mgr.getStat().cacheMisses.toString();
	case CACHE_WRITES_PER_SECOND: return mgr.getStat().cacheWrites.toString();
	case CACHE_HIT_RATIO: return mgr.getStat().cacheHitRatio();
	case DIRTY_POOL_SIZE: return ""+mgr.getStat().getDirtyPoolSize();
	case WRITE_OPERATIONS_PER_SECOND: return mgr.getStat().fileWriteOperations.toString();
	case BYTES_WRITTEN_PER_SECOND: return mgr.getStat().fileBytesWritten.toString();
	case AVERAGE_WRITE_OPERATION_SIZE: return mgr.getStat().getAverageWriteOperationSize();
	case READ_OPERATIONS_PER_SECOND: return mgr.getStat().fileReadOperations.toString();
	case BYTES_READ_PER_SECOND: return mgr.getStat().fileBytesRead.toString();
	case HASH_ACCESSES: return mgr.getStat().hashAccesses.toString();
	case HASH_ITERATIONS: return mgr.getStat().hashIterations.toString();
	case AVERAGE_HASH_ITERATIONS_PER_ACCESS: return mgr.getStat().getAverageHashIterationsPerAccess();
	case DATABASE_OBJECT_INSTANCES: return ""+DObject.getInstances();
	// Row indexes outside 0 to 18 yield null rather than throwing.
	default: return null;
	}
    }
    /**
     * Rows 17 (average hash iterations per access) and 18 (object instances) have no case here and
     * fall through to null. HistoryRenderer paints nothing for a non-queue value, so their history
     * cell stays blank.
     */
    private FixedLengthLongQueue getHistory(int rowIndex) {
	switch (rowIndex) {
	case USED_MEMORY: return mgr.getStat().getUsedMemoryHistory();
	case TOTAL_MEMORY: return mgr.getStat().getTotalMemoryHistory();
	case FREE_MEMORY: return mgr.getStat().getFreeMemoryHistory();
	case MAX_MEMORY: return mgr.getStat().getMaxMemoryHistory();
	case CACHED_OBJECTS: return mgr.getStat().getCachedObjectsHistory();
	case CACHE_ACCESSES_PER_SECOND: return mgr.getStat().cacheAccesses.getHistory();
	case CACHE_MISSES_PER_SECOND: return mgr.getStat().cacheMisses.getHistory();
	case CACHE_WRITES_PER_SECOND: return mgr.getStat().cacheWrites.getHistory();
	case CACHE_HIT_RATIO: return mgr.getStat().getCacheHitRatioHistory();
	case DIRTY_POOL_SIZE: return mgr.getStat().getDirtyPoolSizeHistory();
	case WRITE_OPERATIONS_PER_SECOND: return mgr.getStat().fileWriteOperations.getHistory();
	case BYTES_WRITTEN_PER_SECOND: return mgr.getStat().fileBytesWritten.getHistory();
	case AVERAGE_WRITE_OPERATION_SIZE: return mgr.getStat().getAverageWriteOperationSizeHistory();
	case READ_OPERATIONS_PER_SECOND: return mgr.getStat().fileReadOperations.getHistory();
	case BYTES_READ_PER_SECOND: return mgr.getStat().fileBytesRead.getHistory();
	case HASH_ACCESSES: return mgr.getStat().hashAccesses.getHistory();
	case HASH_ITERATIONS: return mgr.getStat().hashIterations.getHistory();
	default: return null;
	}
    }

    /**
     * The columns are title, value and history. The panel installs HistoryRenderer on column 2.
     */
    public int getColumnCount() {
	return 3;
    }

    public int getRowCount() {
	return titles.length;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
	return false;
    }

    public Class<?> getColumnClass(int columnIndex) {
	return Object.class;
    }

    /**
     * Any column index other than 0 or 1 is treated as the history column.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
	switch (columnIndex) {
	case 0: return titles[rowIndex];
	case 1: return getValue(rowIndex);
	default: return getHistory(rowIndex);
	}
    }

    /**
     * Ignored because the model is read-only, matching isCellEditable returning false.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public String getColumnName(int columnIndex) {
	return null;
    }

    /**
     * Listeners are not stored, so no TableModelEvent is ever delivered, and refreshing relies
     * entirely on repaint.
     */
    public void addTableModelListener(TableModelListener l) {
    }

    public void removeTableModelListener(TableModelListener l) {
    }
}
