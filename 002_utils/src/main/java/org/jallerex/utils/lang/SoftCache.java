package org.jallerex.utils.lang;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * cache of objects which can be deleted
 * in order to free memory
 * 
 * it keeps only softreferences to the objects
 */
public class SoftCache {
	/**
	 * Shared instance, so keys must differ between callers.
	 */
	public static final SoftCache CACHE = new SoftCache();

	public interface ObjectBuilderT<T,E extends Throwable> {		
		public T build() throws E;
	}	

	public interface ObjectBuilder<T> extends ObjectBuilderT<T,RuntimeException> {}	

	/**
	 * The reference keeps its key so that, once the referent is collected and the reference
	 * queued, its table entry can be removed.
	 */
	private static class ObjectReference extends SoftReference<Object> {
		private Object key;
		
		public ObjectReference(Object key, Object referent, ReferenceQueue<Object> objectCacheQueue) {
			super(referent, objectCacheQueue);
			this.key=key;			
		}
	}

	private Hashtable<Object,ObjectReference> objectCache;
	private ReferenceQueue<Object> objectCacheQueue;

	public SoftCache() {
		objectCache = new Hashtable<Object,ObjectReference>();
		objectCacheQueue = new ReferenceQueue<Object>();
	}	
	
	/** 
	 * remove all reference from cache
	 * not necessary to use as they disappear automatically
	 * 
	 * GC would remove these objects anyway, since they are
	 * all softly referenced (they may disappear but are not
	 * guaranteed to do so)
	 */
	public synchronized  void flush() {
		objectCache.clear();
	}

	public void register(Object key, Object value) {
		objectCache.put(key, new ObjectReference(key,value,objectCacheQueue));
	}
	
	/**
	 * if object with given key is in cache, return the object
	 * otherwise, invoke given factory to create the object and register it to cache
	 * return the object
	 * 
	 * objects are kept in the cache in soft references
	 */
	public synchronized <T,E extends Throwable> T getObjectFromCache(Object key, ObjectBuilderT<T,E> builder) throws E {
		T object = null;
		ObjectReference ref = objectCache.get(key);
		if (ref!=null)
			object = (T) ref.get();
		if (object==null) {
			object=builder.build();
		}
		// The queue is drained before the put, so removing the key of a stale reference cannot
		// delete the entry stored just below.
		while ((ref=(ObjectReference)objectCacheQueue.poll())!=null) {
			objectCache.remove(ref.key);
		}
		// Re-registered on every call, so a hit also replaces the reference.
		objectCache.put(key, new ObjectReference(key,object,objectCacheQueue));
		return object;
	}
	
	public void flush(String key) {
		objectCache.remove(key);
	}
}
