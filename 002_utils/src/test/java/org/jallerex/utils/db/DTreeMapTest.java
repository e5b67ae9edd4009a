/*
 * Drives a DTreeMap with a seeded random mix of puts and removals and mirrors every step in a
 * java.util.TreeMap. It then removes some keys through the key iterator and reopens the database.
 * Finally it compares size, key order and each value with the mirror, and also checks that
 * case-insensitive keys still match after being stored.
 */
package org.jallerex.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DTreeMapTest {
	@TempDir
	File dir;

	/**
	 * Keys are collected in the map's own iteration order, so comparing with the TreeMap's key
	 * list checks the sorting too.
	 */
	private static ArrayList<Long> keys(DTreeMap<DLong, DLong> map) {
		ArrayList<Long> list = new ArrayList<Long>();
		for (DLong k : map.keySet())
			list.add(k.getValue());
		return list;
	}

	@Test
	void staysSortedThroughInsertsAndDeletesAndReopening() throws Exception {
		File file = new File(dir, "t.db");
		DbMgr mgr = new DbMgr(file);
		DTreeMap<DLong, DLong> map = DTreeMap.createNew(mgr);
		// Putting the map into the root under "map" is what lets the reopened manager find it
		// again.
		mgr.getRoot().put(new DString("map"), map);
		TreeMap<Long, Long> expected = new TreeMap<Long, Long>();
		// Seed 1 makes the run repeatable. Drawing 3000 keys from 0 to 499 causes many overwrites
		// and removals of both present and absent keys, and removeKey must report presence just as
		// TreeMap.remove does.
		Random random = new Random(1);
		for (int i = 0; i < 3000; i++) {
			long k = random.nextInt(500);
			if (random.nextInt(3) == 0) {
				assertEquals(expected.remove(k) != null, map.removeKey(new DLong(k)));
			} else {
				expected.put(k, (long) i);
				map.put(new DLong(k), new DLong(i));
			}
		}
		// Keys divisible by 5 are removed through the iterator, in the middle of a walk over the
		// tree.
		for (Iterator<DLong> it = map.keySet().iterator(); it.hasNext();) {
			long k = it.next().getValue();
			if (k % 5 == 0) {
				it.remove();
				expected.remove(k);
			}
		}
		mgr.shutDown(true);

		mgr = new DbMgr(file);
		map = (DTreeMap<DLong, DLong>) mgr.getRoot().get(new DString("map"));
		assertEquals(expected.size(), map.size());
		assertEquals(new ArrayList<Long>(expected.keySet()), keys(map));
		for (Long k : expected.keySet())
			assertEquals(expected.get(k).longValue(), map.get(new DLong(k)).getValue());
		mgr.shutDown(false);
	}

	@Test
	void aCaseInsensitiveKeyStaysCaseInsensitiveOnceStored() throws Exception {
		DbMgr mgr = new DbMgr(new File(dir, "nc.db"));
		DTreeMap<DStringNC, DLong> map = DTreeMap.createNew(mgr);
		map.put(new DStringNC("Key"), new DLong(1));
		assertEquals(1, map.get(new DStringNC("KEY")).getValue());
		mgr.shutDown(false);
	}
}
