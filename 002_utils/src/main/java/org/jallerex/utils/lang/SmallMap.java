/*
 * Map that stores keys and values interleaved in one Object array, the key of entry i at slot 2i
 * and its value at 2i+1, and finds keys by linear scan. put, remove and the iterators of keySet,
 * values, entrySet and reverseEntrySet all read the shared size and data fields, and a removal
 * shifts the later pairs down by one. The array grows by doubling on demand, and pack fills it
 * straight from another map.
 */
package org.jallerex.utils.lang;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jallerex.utils.algorithms.DefaultComparator;

/**
 * Map implementation optimized to memory use and linear search
 */
public class SmallMap<K, V> extends AbstractMap<K, V> {
	private int size;
	/**
	 * Null until the first put when the no-argument constructor is used; otherwise holds
	 * 2*capacity slots, of which the first 2*size are in use.
	 */
	private Object[] data;

	public SmallMap() { }

	public SmallMap(int capacity) {
		this.data=new Object[2*capacity];	
	}

	public SmallMap(Map<K, V> map) {
		this(map.size());
		this.putAll(map);
	}

	private abstract class TheSet<X> extends AbstractSet<X> {
		public int size() {
			return size;
		}
	}
	
	/**
	 * index counts the entries already returned, so the one last returned sits at index-1.
	 */
	private abstract class SetIterator<X> implements Iterator<X> {
		protected int index;

		public boolean hasNext() {
			if (index<size)
				return true;
			return false;
		}
		public void remove() {
			if (index>size)
				throw new NoSuchElementException();
			if (index==0)
				throw new IllegalStateException();
			// The removal shifts later pairs down one place, and stepping index back makes the
			// next call return the entry that moved into the freed position.
			removeAtIndex(--index);
		}
	}
	
	public Set<K> keySet() {
		return new TheSet<K>() {
			public Iterator<K> iterator() {
				return new SetIterator<K>() {
					public K next() {
						if (index>=size)
							throw new NoSuchElementException();
						return (K) data[2*(index++)];
					}
				};
			}
		};
	}
	
	public Collection<V> values() {
		return new AbstractCollection<V>() {
			public Iterator<V> iterator() {
				return new SetIterator<V>() {
					public V next() {
						if (index>=size)
							throw new NoSuchElementException();
						return (V) data[2*(index++)+1];
					}
				};
			}
			public int size() {
				return size;
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	public static <K,V> Set<Map.Entry<K,V>> reverseEntrySet(Map<K,V> map) {
		// A map of another type gets a list built once from its entries when the set is created; a
		// SmallMap walks its own array backwards without copying.
		if (!(map instanceof SmallMap)) {
			final List<Map.Entry<K, V>> list = CollectionUtils.createList(map.entrySet());
			return new AbstractSet<Map.Entry<K,V>>() {
				public Iterator<Map.Entry<K,V>> iterator() {
					return CollectionUtils.reverse(list).iterator();
				}
				public int size() {
					return list.size();
				}
			};
		} else {
			return ((SmallMap<K,V>)map).reverseEntrySet();
		}
	}
	
	public Set<Map.Entry<K, V>> reverseEntrySet() {
		return new TheSet<Map.Entry<K, V>>() {
			public Iterator<Map.Entry<K, V>> iterator() {
				return new Iterator<Map.Entry<K, V>>() {
					int index = size-1;
					public boolean hasNext() {
						if (index>=0)
							return true;
						return false;
					}
					public void remove() {
						if (index<-1)
							throw new NoSuchElementException();
						if (index==size-1)
							throw new IllegalStateException();
						// the last returned element sits right after index
						removeAtIndex(index+1);
					}
					public Map.Entry<K, V> next() {
						if (index<0)
							throw new NoSuchElementException();
						// Capturing current lets the returned entry read and write the array slots
						// at that position on each call rather than holding copies of the key and
						// value.
						final int current = index--;
						return new Map.Entry<K, V>() {
							public K getKey() {
								return (K) data[2*current];
							}
							public V getValue() {
								return (V) data[2*current+1];
							}
							public V setValue(V value) {
								V old = (V)data[2*current+1];
								data[2*current+1]=value;
								return old;
							}
							public String toString() {
								return getKey()+"="+getValue();
							}
						};
					}
				};
			}
		};
	}

	
	public Set<Map.Entry<K, V>> entrySet() {
		return new TheSet<Map.Entry<K, V>>() {
			public Iterator<Map.Entry<K, V>> iterator() {
				return new SetIterator<Map.Entry<K, V>>() {
					public Map.Entry<K, V> next() {
						if (index>=size)
							throw new NoSuchElementException();
						final int current = index++;
						return new Map.Entry<K, V>() {
							public K getKey() {
								return (K) data[2*current];
							}
							public V getValue() {
								return (V) data[2*current+1];
							}
							public V setValue(V value) {
								V old = (V)data[2*current+1];
								data[2*current+1]=value;
								return old;
							}
							public String toString() {
								return getKey()+"="+getValue();
							}
						};
					}
				};
			}
		};
	}

	private void removeAtIndex(int i) {
		int x = 2*i;
		// Moves every pair after entry i down by two slots; for size 3 and i 0, four slots
		// starting at index 2 move to index 0.
		System.arraycopy(data, x+2, data, x, 2*size-x-2);
		size--;
	}
	
	public V remove(Object key) {
		int index = findIndex(key);
		if (index==-1)
			return null;
		Object oldValue = data[2*index+1];
		removeAtIndex(index);
		return (V) oldValue;
	}

  public V put(K key, V value) {
  	int oldIndex = findIndex(key);
  	Object oldValue;
  	int x;
  	if (oldIndex==-1) {
  		oldValue = null;
  		// A new key is appended after the last pair, so iteration follows insertion order.
  		x = 2*size;
  		size++;
  		ensureSize();
  	} else {
  		x=2*oldIndex;
  		oldValue = data[x+1];
  	}
  	data[x]=key;
  	data[x+1]=value;
  	return (V) oldValue;
  }

  private int findIndex(Object key) {
  	int x=0;
  	for (int i=0; i<size; i++) {
  		if (DefaultComparator.equal(key, data[x]))
  			return i;
  		x+=2;
  	}
  	return -1;
  }
  
  private void ensureSize() {
		// Called after size has been incremented, so the array must already hold size pairs
		// including the new one.
		if (data==null || data.length<size*2) {
			// Capacity in pairs doubles starting at one: from a null array the first put allocates
			// 2 slots, the second 4, the third 8.
			int alloc = data==null?0:data.length/2;
			alloc = Math.max(alloc*2,1);
			Object[] newData = new Object[alloc*2];
			// Only the size-1 pairs that existed before are copied; put writes the new pair
			// afterwards.
			if (size>1)
				System.arraycopy(data, 0, newData, 0, (size-1)*2);
			data = newData;
		}		
	}

	public int getSize() {
		return size;
	}

	public static <K,V> Map<K,V> pack(Map<K,V> map) {
		// Entries are copied without the lookup that put does, relying on the source map holding
		// distinct keys, and the capacity constructor gives exactly 2*size slots for them.
		SmallMap<K,V> small = new SmallMap<K,V>(map.size());
		int i = 0;
		for (Map.Entry<K,V> e: map.entrySet()) {
			small.data[i++]=e.getKey();
			small.data[i++]=e.getValue();
		}
		small.size = map.size();
		
		return small;
  }

}
