/*
 * Exercises the lang package containers. These are SmallMap (order, null keys, removal through a
 * reverse iterator), MyHashtable (growth and removal markers), CustomHashTable with
 * ObjectHashcodeProvider, ArrayListAdapter.toArray, FixedLengthQueue, UniQueue, SoftCache and
 * SoftHashMap's iterator removal. Each test builds its own instances, so no state is shared.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ContainersTest {
	@Test
	public void smallMapKeepsOrderAndRemoves() {
		Map<String, Integer> map = new SmallMap<String, Integer>();
		for (String s : new String[] { "a", "b", "c", null })
			map.put(s, s == null ? 0 : (int) s.charAt(0));
		// put returns the value it replaced, 98.
		assertEquals(98, map.put("b", 2));
		assertEquals(Integer.valueOf(0), map.get(null));
		assertEquals(99, map.remove("c"));
		// Insertion order survives the removal, and the null key keeps its place.
		assertEquals(Arrays.asList("a", "b", null), new ArrayList<String>(map.keySet()));
		// Reverse order starts with the last key inserted, which is null. Removing through this
		// iterator also removes the entry from the map.
		Iterator<Map.Entry<String, Integer>> it = SmallMap.reverseEntrySet(map).iterator();
		assertNull(it.next().getKey());
		it.remove();
		assertEquals("{a=97, b=2}", map.toString());
		it = SmallMap.reverseEntrySet(map).iterator();
		it.next();
		// In reverse order, "a" comes after "b".
		assertEquals("a", it.next().getKey());
		it.remove();
		assertEquals("{b=2}", map.toString());
		LinkedHashMap<String, Integer> big = new LinkedHashMap<String, Integer>(map);
		// Packing keeps the contents, so the result equals the input map.
		assertEquals(big, SmallMap.pack(big));
	}

	@Test
	public void hashTablesFindWhatWasPut() {
		// Starting from a capacity of 4, the table grows to hold 3000 keys.
		MyHashtable<Integer, String> table = new MyHashtable<Integer, String>(4);
		for (int i = 0; i < 3000; i++)
			table.put(i, "v" + i);
		for (int i = 0; i < 3000; i += 2)
			table.remove(i);
		// Removing the 1500 even keys leaves the 1500 odd ones.
		assertEquals(1500, table.size());
		assertEquals("v2999", table.get(2999));
		assertNull(table.get(2998));
		// put finds a key lying past a removed slot of its chain: 1 and 12 share a chain in 11 slots
		MyHashtable<Integer, String> chain = new MyHashtable<Integer, String>(11);
		chain.put(1, "a");
		chain.put(12, "b");
		// After this removal the shared start slot holds a marker. put(12) must find the existing
		// 12 beyond it instead of adding a second copy, and the remove and size 0 below check
		// exactly that.
		chain.remove(1);
		chain.put(12, "c");
		assertEquals("c", chain.remove(12));
		assertNull(chain.get(12));
		assertEquals(0, chain.size());
		// every slot holds a removal marker, so only the bound ends a search for an absent key
		MyHashtable<Integer, String> markers = new MyHashtable<Integer, String>(11);
		for (int i = 0; i < 11; i++) {
			markers.put(i, "x");
			markers.remove(i);
		}
		// The lookups run on another thread with a 10-second limit, so a search that never ends
		// fails the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertNull(markers.get(11));
			assertFalse(markers.containsKey(11));
			assertNull(markers.remove(11));
		});
		CustomHashTable<String, Integer> custom = new CustomHashTable<String, Integer>(new CustomHashTable.ObjectHashcodeProvider<String>());
		String key = new String("k");
		custom.put(key, 1);
		assertEquals(1, custom.get(key));
		// The assertions show that ObjectHashcodeProvider matches keys by identity: an equal but
		// distinct String is not found and is stored as a second entry.
		assertFalse(custom.containsKey(new String("k")));
		String other = new String("k");
		custom.put(other, 2);
		assertEquals(1, custom.get(key));
		assertEquals(2, custom.size());
	}

	@Test
	public void arrayListAdapterFillsTheGivenArray() {
		ArrayListAdapter<Object> list = new ArrayListAdapter<Object>("a", "b");
		String[] given = new String[3];
		// An array large enough is filled and returned, and the slot after the last element is set
		// to null.
		assertSame(given, list.toArray(given));
		assertArrayEquals(new String[] { "a", "b", null }, given);
		// A zero-length array makes toArray return a new array of the same runtime type.
		assertEquals(String[].class, list.toArray(new String[0]).getClass());
	}

	@Test
	public void queuesAndCache() {
		FixedLengthQueue fixed = new FixedLengthQueue(2);
		fixed.enqueue("a");
		fixed.enqueue("b");
		// The queue holds 2 elements, so this third enqueue drops the oldest, "a".
		fixed.enqueue("c");
		assertEquals(2, fixed.size());
		assertEquals("b", fixed.dequeue());
		assertEquals("c", fixed.head());
		UniQueue<String> uni = new UniQueue<String>();
		assertTrue(uni.offer("x"));
		assertEquals("x", uni.poll());
		// An element the queue has held before is refused even after it was polled, so the queue
		// stays empty.
		assertFalse(uni.offer("x"));
		assertTrue(uni.isEmpty());
		SoftCache cache = new SoftCache();
		int[] builds = new int[1];
		// The counter lives in an array so the lambda can change it.
		SoftCache.ObjectBuilder<String> builder = () -> "built" + ++builds[0];
		assertEquals("built1", cache.getObjectFromCache("key", builder));
		// The second request is served from the cache, and the builder is not called again.
		assertEquals("built1", cache.getObjectFromCache("key", builder));
		cache.flush();
		// flush empties the cache, so the builder runs a second time.
		assertEquals("built2", cache.getObjectFromCache("key", builder));
	}

	@Test
	public void softHashMapRemovesTheEntryReturned() {
		Map<String, String> soft = new SoftHashMap<String, String>();
		soft.put("a", "1");
		soft.put("b", "2");
		soft.put("c", "3");
		Iterator<Map.Entry<String, String>> it = soft.entrySet().iterator();
		// SoftHashMap's iteration order is not fixed, so the test removes whichever key comes
		// first.
		String removed = it.next().getKey();
		it.remove();
		assertNull(soft.get(removed));
		assertEquals(2, soft.size());
	}
}
