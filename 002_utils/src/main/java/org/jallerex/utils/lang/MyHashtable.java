/*
 * Map using open addressing with linear probing, where table slot n sits at keys[n >> 10][n &
 * 1023] and its value at the same place in values. put, get, containsKey and remove probe from
 * hash % capacity one slot at a time and stop at an empty slot or an unallocated chunk. remove
 * leaves the FILLER marker so keys further along the same probe path stay reachable, and put
 * refills the first marker it passes. rehash rebuilds the table from live entries only; put calls
 * it when size reaches threshold, and remove calls it when probe steps grow long relative to
 * lookups.
 */
package org.jallerex.utils.lang;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jallerex.utils.logging.LoggerUtils;
import org.jallerex.utils.text.Format;

/**
 * Hashtable with open addressing, consisting of chunks of 1024 keys and values.
 * Additionaly, this hashtable tracks the number of iterations during 
 * lookups and uses it in <code>remove</code> to choose a time to cleanup
 * removed keys by rehashing.  
 * 
 * @param <K> type of key
 * @param <V> type of value
 */
public class MyHashtable<K,V> extends AbstractMap<K,V> {
	
	private final static float DEFAULT_DENISTY = 0.5f;
	private final static int LCHUNK_SIZE = 10;
	private final static int CHUNK_SIZE = 1 << LCHUNK_SIZE;
	private final static int MCHUNK_SIZE = CHUNK_SIZE - 1;
	/**
	 * Marks a removed slot; unlike null it does not end a probe.
	 */
	private final static Object FILLER = new Object();
	
	/**
	 * A chunk stays null until a key is written into it, and a null chunk ends a probe just as an
	 * empty slot does.
	 */
	private K[][] keys;
	private V[][] values;
	private int threshold;
	private float loadFactor;
	private int size = 0;
	/**
	 * Lookups counted since the last rehash started by remove; iterations counts the extra probe
	 * steps those lookups took, and remove compares the two.
	 */
	private long accesses;
	private long iterations;
	private long rehashes;
	/**
	 * Number of usable slots; the last chunk holds only what remains after the full chunks of
	 * 1024.
	 */
	private int capacity;
	
	public MyHashtable() {
		this(11,DEFAULT_DENISTY);
	}

	public MyHashtable(int capacity) {
		this(capacity,DEFAULT_DENISTY);
	}

	@SuppressWarnings("unchecked")
	public MyHashtable(int capacity,float loadFactor) {
		this.capacity = capacity;
		// Ceiling division: the default capacity 11 needs one chunk, and its threshold is (int)
		// (11 * 0.5) = 5.
		int chunks = (capacity + CHUNK_SIZE - 1) / CHUNK_SIZE;
		keys = (K[][]) new Object[chunks][];
		values = (V[][]) new Object[chunks][];
		threshold = (int) (capacity * loadFactor);
		this.loadFactor = loadFactor;
	}
	
	public synchronized V put(K key, V value) {
		if (size >= threshold) {
			rehash();
		}
		// Clearing the sign bit keeps the hash non-negative so the modulo yields a valid slot; a
		// hash of -1 becomes 0x7FFFFFFF.
		int hash = key.hashCode() & 0x7FFFFFFF;
		accesses++;
		int i=0;
		int pos, ipos;
		int removed = -1;
		while (true){
			// With capacity 3000, slot 2050 becomes chunk 2, offset 2.
			pos = (hash + i)%capacity;
			ipos = pos & MCHUNK_SIZE;
			pos >>= LCHUNK_SIZE;
			// Stops at an unallocated chunk or an empty slot, or once the whole table was probed.
			// The key may lie beyond a removed slot, so the first removed slot is only noted here
			// and reused below.
			if (keys[pos]==null||keys[pos][ipos]==null||i==capacity){
				break;
			}
			if (keys[pos][ipos]==FILLER && removed < 0){
				removed = (hash + i)%capacity;
			}
			if (key.equals(keys[pos][ipos])){
				V oldValue = values[pos][ipos];
				values[pos][ipos] = value;
				return oldValue;
			}
			i++;
			iterations++;
		}
		// No equal key was found, so the first removed slot on the path takes the new entry
		// instead of the empty slot further on.
		if (removed >= 0){
			pos = removed >> LCHUNK_SIZE;
			ipos = removed & MCHUNK_SIZE;
		}
		if (keys[pos]==null){
			int s;
			if (pos == keys.length-1){
				// Capacity 3000 gives 3 chunks, the last of size 3000 - 2048 = 952.
				s = capacity - (keys.length-1)*CHUNK_SIZE;
			} else s = CHUNK_SIZE; 
			keys[pos] = (K[]) new Object[s];
			values[pos] = (V[]) new Object[s];
		}
		keys[pos][ipos] = key;
		values[pos][ipos] = value;
		size++;
		return null;
	}

	private void rehash() {
		long startTime = System.nanoTime();
		rehashes++;
		// The new capacity, 4 * size + 3, comes from the live count, so it can also shrink; with
		// the default table the sixth put sees size 5 and moves to 23 slots with threshold 11.
		int newCapacity = size * 2 + 1;
		newCapacity = newCapacity * 2 + 1;
		threshold = (int) (newCapacity * loadFactor);
		LoggerUtils.finer(getClass(), "MyHashtable.rehash() started, size is "+ size);
		// size restarts at 0 because the put calls below count each live entry again; the new
		// threshold is about twice the old size, so those puts start no further rehash.
		size = 0;
		Object[][] oldKeys = keys;
		Object[][] oldValues = values;
		capacity = newCapacity;
		int chunks = (capacity + CHUNK_SIZE - 1) / CHUNK_SIZE;
		keys = (K[][]) new Object[chunks][];
		values = (V[][]) new Object[chunks][];
		for(int j=0; j<oldKeys.length; j++){
			if (oldKeys[j] != null){
				for (int i = 0; i < oldKeys[j].length; i++) {
					// Removed markers are not copied over, which is how a rehash clears them out.
					if (oldKeys[j][i] != null && oldKeys[j][i] != FILLER) {
						put((K) oldKeys[j][i], (V) oldValues[j][i]);
					}
				}
				oldKeys[j] = null;
				oldValues[j] = null;			
			}
		}
		LoggerUtils.finer(getClass(), "MyHashtable.rehash() finished in "+ Format.formatNanos(System.nanoTime() - startTime)+"s.");
	}

	private abstract class TheIterator<T> implements Iterator<T> {
		private final static int INVALID = Integer.MIN_VALUE; 
		protected int rindex=-1,findex=-1;
		
		public TheIterator(){
		}
		
		private void findNext(int i){
			
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public boolean hasNext() {
			throw new UnsupportedOperationException();
		}
		
	}

	private abstract class TheSet<T> extends AbstractSet<T> {

		public int size() {
			return size;
		}

	}


	private static class Entry<KK,VV> implements Map.Entry<KK,VV>{
		private KK key;
		private VV value;
		
		public Entry(KK key,VV value){
			this.key = key;
			this.value = value;
		}
		
		public KK getKey() {
			return key;
		}

		public VV getValue() {
			return value;
		}

		public VV setValue(VV newValue) {
			VV oldValue = value;
			value = newValue;
			return oldValue;
		}
		
	}

	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return new TheSet<java.util.Map.Entry<K, V>>(){
			@Override
			public Iterator<java.util.Map.Entry<K, V>> iterator() {
				return new TheIterator<java.util.Map.Entry<K, V>>() {
					public java.util.Map.Entry<K, V> next() {
						throw new UnsupportedOperationException();												
					}
				};
			}
		};
	}

	public Set<K> keySet() {
		return new TheSet<K>(){
			@Override
			public Iterator<K> iterator() {
				return new TheIterator<K>() {
					public K next() {
						throw new UnsupportedOperationException();												
					}

				};
			}
		};
	}

	public Collection<V> values() {
		return new AbstractCollection<V>(){

			@Override
			public int size() {
				return size;
			}
			@Override
			public Iterator<V> iterator() {
				return new TheIterator<V>() {
					public V next() {
						throw new UnsupportedOperationException();												
					}
				};
			}
		};
	}

	@SuppressWarnings("unchecked")
	public boolean containsKey(Object keyObject) {
		K key = (K)keyObject;
		int hash = key.hashCode() & 0x7FFFFFFF;
		accesses++;
		int i=0;
		int pos, ipos;
		while (true){
			pos = (hash + i)%capacity;
			ipos = pos & MCHUNK_SIZE;
			pos >>= LCHUNK_SIZE;
			// Only an empty slot ends the search. A removed marker never equals a key, so probing
			// continues past it until the whole table was probed.
			if (i==capacity||keys[pos]==null||keys[pos][ipos]==null){
				return false;
			}
			if (keys[pos][ipos].equals(key)){
				return true;
			}
			i++;
			iterations++;
		}
	}

	@SuppressWarnings("unchecked")
	public V get(Object keyObject) {
		accesses++;
		K key = (K)keyObject;
		int hash = key.hashCode() & 0x7FFFFFFF;
		int i=0;
		int pos, ipos;
		while (true){
			pos = (hash + i)%capacity;
			ipos = pos & MCHUNK_SIZE;
			pos >>= LCHUNK_SIZE;
			// A missing key and a key mapped to null both give null here.
			if (i==capacity||keys[pos]==null||keys[pos][ipos]==null){
				return null;
			}
			if (keys[pos][ipos].equals(key)){ 
				return values[pos][ipos];
			}
			i++;
			iterations++;
		}
	}

	@SuppressWarnings("unchecked")
	public V remove(Object keyObject) {
		// too many probe iterations per access: rehash to drop removed keys
		if (accesses > 1000000 && accesses < iterations * 2){
			// The counters restart so the next check measures only lookups made after this
			// rebuild.
			accesses = 0;
			iterations=0;
			rehash();
		}
		K key = (K)keyObject;
		int hash = key.hashCode() & 0x7FFFFFFF;
		accesses++;
		int i=0;
		int pos, ipos;
		while (true){
			pos = (hash + i)%capacity;
			ipos = pos & MCHUNK_SIZE;
			pos >>= LCHUNK_SIZE;
			if (i==capacity||keys[pos]==null||keys[pos][ipos]==null){
				return null;
			}
			if (keys[pos][ipos]!=FILLER && keys[pos][ipos].equals(key)){ 
				// The slot becomes a marker rather than null so entries placed beyond it stay
				// reachable, and the value is cleared to drop its reference.
				size--;
				keys[pos][ipos] = (K)FILLER;
				V oldValue = values[pos][ipos];
				values[pos][ipos] = null;
				return oldValue;
			}
			i++;
			iterations++;
		}		
	}

	public long getIterations(){
		return iterations;
	}

	public long getAccesses(){
		return accesses;
	}
	
	public int capacity(){
		return capacity;
	}
}
