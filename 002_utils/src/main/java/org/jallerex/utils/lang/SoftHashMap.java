/*
 * Map whose values are held through soft references inside a Hashtable, so the garbage collector
 * may drop them under memory pressure. get removes an entry whose reference was cleared, and the
 * entry-set iterator skips such entries by reading one live entry ahead.
 */
package org.jallerex.utils.lang;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoftHashMap<K,V> extends AbstractMap<K, V> {
	private Hashtable<K,SoftReference<V>> inner;

	public SoftHashMap() {
		inner = new Hashtable<K,SoftReference<V>>();
	}

	public Set<Map.Entry<K,V>> entrySet() {
		return new AbstractSet<Map.Entry<K,V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<K,SoftReference<V>>> it = inner.entrySet().iterator();
				return new Iterator<Map.Entry<K,V>>() {
					// The next live entry is fetched on demand by hasNext, so it can skip references
					// already cleared.
					Map.Entry<K,V> nextValue = null;
					// True when hasNext has already pulled the next live entry from the underlying
					// iterator.
					boolean advanced = false;
					
					public boolean hasNext() {
						if (!advanced) {
							nextValue = findNext();
							advanced = true;
						}
						if (nextValue!=null)
							return true;
						return false;
					}
					
					private Map.Entry<K, V> findNext() {
						while (it.hasNext()) {
							final Map.Entry<K, SoftReference<V>> e = it.next();
							// The referent is read once into v, so a returned entry keeps its
							// value even if the reference is cleared later.
							final V v = e.getValue().get();
							if (v!=null) {
								return new Map.Entry<K, V>() {
									public K getKey() {
										return e.getKey();
									}
									public V getValue() {
										return v;
									}
									public V setValue(V x) {
										e.setValue(new SoftReference<V>(x));
										return v;
									}
								}; 
							}
						}
						return null;
					}

					public Map.Entry<K, V> next() {
						// Returns null instead of throwing once no live entry remains.
						Map.Entry<K,V> value = hasNext()?nextValue:null;
						nextValue = null;
						advanced = false;
						return value;
					}
					
					public void remove() {
						// After hasNext has read ahead, the underlying iterator points past the
						// entry last returned, so removing through it would drop a different
						// entry.
						if (advanced)
							throw new IllegalStateException();
						it.remove();
					}
				};
			}
			@Override
			public int size() {
				return inner.size();
			}
		};
	}
	
	public V get(Object key) {
		SoftReference<V> ref = inner.get(key);
		if (ref==null)
			return null;
		V value=ref.get();
		if (value==null)
			inner.remove(key);
		return value;
	}

	public V remove(Object key) {
		SoftReference<V> ref = inner.remove(key);
		return ref!=null?ref.get():null;
	}
	public V put(K key, V value) {
		// The previous value is returned only while its reference has not been cleared.
		SoftReference<V> ref = inner.put(key, new SoftReference<V>(value));
		return ref!=null?ref.get():null;
	}
	
	public void clear() {
		inner.clear();
	}
}
