package org.jallerex.utils.db;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.FixedLengthLongQueue;

/**
 * Storage manager of one database file. Objects are appended as fixed-size records; offset 0
 * holds the header (magic number and the root map's offset), so no record starts there and
 * DOffset.ZERO can mean "none".
 * <p>
 * Loaded objects are cached by offset, softly, so that an object that someone holds is always
 * the same instance. Changed objects are kept in the dirty pool until commit writes them.
 * <p>
 * Each stored type has a 2-byte code. The built-in types have fixed codes; the codes of types
 * registered by registerLoader are kept in the root map, so they do not depend on the order of
 * registration.
 */
public class DbMgr {
	private static final int MAGIC = 0x4A444231; // "JDB1"
	private static final int HEADER_SIZE = 8;
	/**
	 * Above this many dirty objects, the next append commits them first.
	 */
	private static final int MAX_DIRTY = 20000;
	private static final String TYPES_KEY = "#types";

	private IRandomAccessFile file;
	private long end;
	private DOffset rootOffset = DOffset.ZERO;
	private DTreeMap<IDObject, IDObject> root;

	private HashMap<Class<?>, Short> codesByType = new HashMap<Class<?>, Short>();
	private HashMap<Short, DbMgrObjectLoader> loadersByCode = new HashMap<Short, DbMgrObjectLoader>();
	private short lastBuiltInCode;

	private ArrayList<DObject> dirty = new ArrayList<DObject>();

	private int[] cacheKeys = new int[1024];
	private SoftReference<DObject>[] cacheValues = newCacheArray(1024);
	private int cacheUsed = 0;

	private Stat stat = new Stat();

	/**
	 * Opens or creates the file, buffered.
	 */
	public DbMgr(File fileName) throws DbInitException {
		this(open(fileName), true);
	}

	public DbMgr(IRandomAccessFile file) throws DbInitException {
		this(file, false);
	}

	private DbMgr(IRandomAccessFile file, boolean owned) throws DbInitException {
		this.file = file;
		for (DbMgrObjectLoader loader : new DbMgrObjectLoader[] { new DString.Load(), new DStringNC.Load(),
				new DHugeString.Load(), new DLong.Load(), new DBinary.Load(), new DTreeMap.Load(),
				new DTreeMapEntry.Load(), new DListImpl.Load(), new GenericList.Load() }) {
			putLoader(++lastBuiltInCode, loader);
		}
		boolean ok = false;
		try {
			if (file.length() == 0) {
				end = HEADER_SIZE;
				writeHeader();
			} else {
				file.seek(0);
				if (file.readInt() != MAGIC)
					throw new DbInitException("not a database file");
				rootOffset = DOffset.read(this, file);
				end = Math.max(file.length(), HEADER_SIZE);
			}
			ok = true;
		} catch (IOException e) {
			throw new DbInitException("cannot open database", e);
		} finally {
			if (!ok && owned) {
				try {
					file.close();
				} catch (IOException e) {
					// the open failure is reported instead
				}
			}
		}
	}

	private static IRandomAccessFile open(File fileName) throws DbInitException {
		try {
			return new BufferedRandomAccessFile(fileName, "rw");
		} catch (IOException e) {
			throw new DbInitException("cannot open " + fileName, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static SoftReference<DObject>[] newCacheArray(int size) {
		return new SoftReference[size];
	}

	private void putLoader(short code, DbMgrObjectLoader loader) {
		codesByType.put(loader.getHostClass(), code);
		loadersByCode.put(code, loader);
	}

	/**
	 * Makes a stored type known, so that its objects can be saved and loaded. Register every
	 * type of the file, each time it is opened, before its objects are read.
	 */
	public synchronized void registerLoader(DbMgrObjectLoader loader) {
		DTreeMap<DString, DLong> types = getTypes();
		String name = loader.getHostClass().getName();
		DLong code = types.get(new DString(name));
		if (code == null) {
			long next = lastBuiltInCode;
			for (DLong c : types.values()) {
				next = Math.max(next, c.getValue());
			}
			code = DLong.createNew(this, next + 1);
			types.put(DString.createNew(this, name), code);
		}
		putLoader((short) code.getValue(), loader);
	}

	@SuppressWarnings("unchecked")
	private DTreeMap<DString, DLong> getTypes() {
		DTreeMap<IDObject, IDObject> r = getRoot();
		DTreeMap<DString, DLong> types = (DTreeMap<DString, DLong>) r.get(new DString(TYPES_KEY));
		if (types == null) {
			types = DTreeMap.createNew(this);
			r.put(DString.createNew(this, TYPES_KEY), types);
		}
		return types;
	}

	public synchronized short getCodeForType(Class<?> type) {
		Short code = codesByType.get(type);
		if (code == null)
			throw new IllegalArgumentException("unregistered type " + type.getName());
		return code;
	}

	/**
	 * The map that holds everything else; created with the file.
	 */
	public synchronized DTreeMap<IDObject, IDObject> getRoot() {
		if (root == null) {
			if (rootOffset == DOffset.ZERO) {
				root = DTreeMap.createNew(this);
				rootOffset = root.getOffset();
			} else {
				root = (DTreeMap<IDObject, IDObject>) getObject(rootOffset, false);
			}
		}
		return root;
	}

	/**
	 * The file, positioned at the offset.
	 */
	public IRandomAccessFile getStream(DOffset offset) {
		try {
			file.seek(offset.longValue());
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
		return file;
	}

	/**
	 * The file where the last read or write left it.
	 */
	public IRandomAccessFile getStream() {
		return file;
	}

	/**
	 * Reserves size bytes at the end of the file and returns their offset.
	 */
	public synchronized long append(int size) {
		if (dirty.size() > MAX_DIRTY) {
			commit();
		}
		long offset = end;
		end += size;
		return offset;
	}

	/**
	 * Called by an object when it becomes dirty, once until it is saved.
	 */
	public synchronized void dirtySet(DObject object) {
		dirty.add(object);
	}

	/**
	 * Returns the object stored at the offset, from the cache or, unless cachedOnly, from the file.
	 */
	public synchronized IDObject getObject(DOffset offset, boolean cachedOnly) {
		stat.cacheAccesses.add(1);
		DObject object = cacheGet(offset.getOffset());
		if (object != null || cachedOnly) {
			return object;
		}
		stat.cacheMisses.add(1);
		try {
			IRandomAccessFile f = getStream(offset);
			short code = f.readShort();
			DbMgrObjectLoader loader = loadersByCode.get(code);
			if (loader == null)
				throw new IllegalStateException("unknown type code " + code + " at " + offset);
			return loader.load(this, f, offset);
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
	}

	/**
	 * Puts an object into the cache; DObject calls it once the object has its offset.
	 */
	public synchronized void register(DObject object) {
		stat.cacheWrites.add(1);
		int key = object.getOffset().getOffset();
		int i = cacheSlot(key);
		if (cacheValues[i] == null) {
			cacheKeys[i] = key;
			if (++cacheUsed * 2 > cacheKeys.length) {
				cacheValues[i] = new SoftReference<DObject>(object);
				rehash();
				return;
			}
		}
		cacheValues[i] = new SoftReference<DObject>(object);
	}

	private DObject cacheGet(int key) {
		SoftReference<DObject> ref = cacheValues[cacheSlot(key)];
		return ref != null ? ref.get() : null;
	}

	/**
	 * Open addressing with linear probing: the slot holding the key, or the free slot where it
	 * belongs.
	 */
	private int cacheSlot(int key) {
		int mask = cacheKeys.length - 1;
		int i = (key * 0x9E3779B1) >>> (32 - Integer.numberOfTrailingZeros(cacheKeys.length));
		int probes = 1;
		while (cacheValues[i] != null && cacheKeys[i] != key) {
			i = (i + 1) & mask;
			++probes;
		}
		stat.hashAccesses.add(1);
		stat.hashIterations.add(probes);
		return i;
	}

	/**
	 * Drops the entries whose objects were collected and sizes the table to the live ones.
	 */
	private void rehash() {
		int[] oldKeys = cacheKeys;
		SoftReference<DObject>[] oldValues = cacheValues;
		int live = getCacheSize();
		int capacity = 1024;
		while (capacity < live * 4)
			capacity *= 2;
		cacheKeys = new int[capacity];
		cacheValues = newCacheArray(capacity);
		cacheUsed = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldValues[i] != null && oldValues[i].get() != null) {
				int j = cacheSlot(oldKeys[i]);
				cacheKeys[j] = oldKeys[i];
				cacheValues[j] = oldValues[i];
				++cacheUsed;
			}
		}
	}

	private synchronized int getCacheSize() {
		int n = 0;
		for (SoftReference<DObject> ref : cacheValues) {
			if (ref != null && ref.get() != null)
				++n;
		}
		return n;
	}

	/**
	 * Writes every dirty object, in file order, then the header.
	 */
	public synchronized void commit() {
		ArrayList<DObject> list = dirty;
		dirty = new ArrayList<DObject>();
		Collections.sort(list, new Comparator<DObject>() {
			public int compare(DObject a, DObject b) {
				return a.getOffset().compareTo(b.getOffset());
			}
		});
		try {
			for (DObject object : list) {
				object.resetDirty();
				object.save();
			}
			writeHeader();
			file.sync();
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
	}

	private void writeHeader() throws IOException {
		file.seek(0);
		file.writeInt(MAGIC);
		rootOffset.write(file);
	}

	/**
	 * Closes the file; with save, the dirty objects are written first, otherwise they are lost.
	 */
	public synchronized void shutDown(boolean save) {
		if (save) {
			commit();
		}
		stat.stop();
		try {
			file.close();
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
	}

	/**
	 * The activity figures; they are sampled once a second from the first call on.
	 */
	public synchronized Stat getStat() {
		stat.start();
		return stat;
	}

	/**
	 * A running total, with the increase per second over the last samples.
	 */
	public static class Counter {
		private long total;
		private long base;
		private long lastSample;
		private long rate;
		private FixedLengthLongQueue history = new FixedLengthLongQueue(Stat.HISTORY_LENGTH);

		void add(long n) {
			total += n;
		}

		/**
		 * For totals counted elsewhere, such as by the file.
		 */
		void setTotal(long n) {
			total = n - base;
		}

		void sample() {
			rate = total - lastSample;
			lastSample = total;
			history.enqueue(rate);
		}

		void reset() {
			base += total;
			total = lastSample = rate = 0;
			history.empty();
		}

		public FixedLengthLongQueue getHistory() {
			return history;
		}

		public String toString() {
			return total + " (" + rate + "/s)";
		}
	}

	/**
	 * Figures shown by the database activity monitor.
	 */
	public class Stat {
		static final int HISTORY_LENGTH = 200;

		public final Counter cacheAccesses = new Counter();
		public final Counter cacheMisses = new Counter();
		public final Counter cacheWrites = new Counter();
		public final Counter fileWriteOperations = new Counter();
		public final Counter fileBytesWritten = new Counter();
		public final Counter fileReadOperations = new Counter();
		public final Counter fileBytesRead = new Counter();
		public final Counter hashAccesses = new Counter();
		public final Counter hashIterations = new Counter();

		private FixedLengthLongQueue usedMemoryHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue totalMemoryHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue freeMemoryHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue maxMemoryHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue cachedObjectsHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue cacheHitRatioHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue dirtyPoolSizeHistory = new FixedLengthLongQueue(HISTORY_LENGTH);
		private FixedLengthLongQueue averageWriteOperationSizeHistory = new FixedLengthLongQueue(HISTORY_LENGTH);

		private Timer timer;

		private Counter[] counters() {
			return new Counter[] { cacheAccesses, cacheMisses, cacheWrites, fileWriteOperations, fileBytesWritten,
					fileReadOperations, fileBytesRead, hashAccesses, hashIterations };
		}

		void start() {
			if (timer != null)
				return;
			timer = new Timer("database statistics", true);
			timer.schedule(new TimerTask() {
				public void run() {
					sample();
				}
			}, 1000, 1000);
		}

		void stop() {
			if (timer != null)
				timer.cancel();
		}

		void sample() {
			synchronized (DbMgr.this) {
				fileWriteOperations.setTotal(file.getTotalWriteOperations());
				fileBytesWritten.setTotal(file.getTotalBytesWritten());
				fileReadOperations.setTotal(file.getTotalReadOperations());
				fileBytesRead.setTotal(file.getTotalBytesRead());
				for (Counter c : counters()) {
					c.sample();
				}
				Runtime rt = Runtime.getRuntime();
				usedMemoryHistory.enqueue(rt.totalMemory() - rt.freeMemory());
				totalMemoryHistory.enqueue(rt.totalMemory());
				freeMemoryHistory.enqueue(rt.freeMemory());
				maxMemoryHistory.enqueue(rt.maxMemory());
				cachedObjectsHistory.enqueue(getCacheSize());
				cacheHitRatioHistory.enqueue(ratio(cacheAccesses.rate - cacheMisses.rate, cacheAccesses.rate, 100));
				dirtyPoolSizeHistory.enqueue(dirty.size());
				averageWriteOperationSizeHistory.enqueue(ratio(fileBytesWritten.rate, fileWriteOperations.rate, 1));
			}
		}

		private long ratio(long a, long b, long scale) {
			return b != 0 ? a * scale / b : 0;
		}

		/**
		 * Clears the totals and histories.
		 */
		public void reset() {
			synchronized (DbMgr.this) {
				for (Counter c : counters()) {
					c.reset();
				}
				for (FixedLengthLongQueue q : new FixedLengthLongQueue[] { usedMemoryHistory, totalMemoryHistory,
						freeMemoryHistory, maxMemoryHistory, cachedObjectsHistory, cacheHitRatioHistory,
						dirtyPoolSizeHistory, averageWriteOperationSizeHistory }) {
					q.empty();
				}
			}
		}

		public int getCacheSize() {
			return DbMgr.this.getCacheSize();
		}

		public int getDirtyPoolSize() {
			return dirty.size();
		}

		public String cacheHitRatio() {
			return ratio(cacheAccesses.total - cacheMisses.total, cacheAccesses.total, 100) + " %";
		}

		public String getAverageWriteOperationSize() {
			return String.valueOf(ratio(fileBytesWritten.total, fileWriteOperations.total, 1));
		}

		public String getAverageHashIterationsPerAccess() {
			return hashAccesses.total != 0 ? String.format("%.2f", (double) hashIterations.total / hashAccesses.total) : "0";
		}

		public FixedLengthLongQueue getUsedMemoryHistory() {
			return usedMemoryHistory;
		}

		public FixedLengthLongQueue getTotalMemoryHistory() {
			return totalMemoryHistory;
		}

		public FixedLengthLongQueue getFreeMemoryHistory() {
			return freeMemoryHistory;
		}

		public FixedLengthLongQueue getMaxMemoryHistory() {
			return maxMemoryHistory;
		}

		public FixedLengthLongQueue getCachedObjectsHistory() {
			return cachedObjectsHistory;
		}

		public FixedLengthLongQueue getCacheHitRatioHistory() {
			return cacheHitRatioHistory;
		}

		public FixedLengthLongQueue getDirtyPoolSizeHistory() {
			return dirtyPoolSizeHistory;
		}

		public FixedLengthLongQueue getAverageWriteOperationSizeHistory() {
			return averageWriteOperationSizeHistory;
		}
	}
}
