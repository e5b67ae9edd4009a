/*
 * Maps keys to values under a pluggable hash code and equality. Buckets keyed by the provider's
 * hash hold the stored key objects, and values sit in an IdentityHashMap keyed by exactly those
 * objects. Lookups find the equal key in the bucket and then read its value by identity. Nothing
 * can be removed.
 */
package org.jallerex.utils.lang;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;

/** A hashtable which accepts a user-defined hashcode / equals mechanism.
 */

public class CustomHashTable<K,V> {
	public static class ObjectHashcodeProvider<KK> implements HashcodeProvider<KK> {
		/**
		 * Identity hash code and == give each distinct object its own entry, even when equals()
		 * would match.
		 */
		public int getHashCode(KK obj) {
			return System.identityHashCode(obj);
		}
		public boolean equals (KK obj1, KK obj2) {
			if (obj1 == obj2)
				return true;
			else
				return false;
		}
	}
	
	public CustomHashTable(HashcodeProvider<K> hashcodeProvider) {
		this.hashcodeProvider = hashcodeProvider;
	}
	
	public void put(K key, V value) {
		Integer hashcode = new Integer(hashcodeProvider.getHashCode(key));
		
		ArrayList<K> list = hashToList.get(hashcode);
		if (list == null) {
			list = new ArrayList<K>();
			hashToList.put(hashcode,list);
		}
		// Values are held by the identity of the stored key.
		keyToValue.put(key,value);
		
		// An equal key already present is replaced by the new key object, and its old value
		// mapping is dropped. For example, put(a,1) then put(b,2) with a and b equal but distinct
		// leaves the bucket [b] and the values {b=2}.
		for (int i = 0; i < list.size(); ++i) {
			K listKey = list.get(i);
			if (hashcodeProvider.equals(key, listKey)) {
				// When it is the same object, the earlier keyToValue.put has already overwritten
				// its value.
				if (listKey != key)
					keyToValue.remove(listKey);
				list.set(i, key);
				return;
			}
		}
		list.add(key);
	}
	
	public int size() {
		// Because put drops the mapping of a replaced key, the size counts one entry per equality
		// class.
		return keyToValue.size();
	}
	
	public V get(K key) {
		Integer hashcode = hashcodeProvider.getHashCode(key);
		ArrayList<K> list = hashToList.get(hashcode);
		if (list != null) {
			for (K listKey: list) {
				if (hashcodeProvider.equals(key, listKey)) {
					return keyToValue.get(listKey);
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	public boolean containsKey(K key) {
		Integer hashcode = new Integer(hashcodeProvider.getHashCode(key));
		
		ArrayList<K> list = hashToList.get(hashcode);
		if (list == null) {
			return false;
		}
		
		for (K listKey : list) {
			if (hashcodeProvider.equals(key, listKey)) {
				return true;
			}
		}
		return false;
	}
	
	private HashcodeProvider<K> hashcodeProvider;
	
	private Hashtable<Integer, ArrayList<K>> hashToList = new Hashtable<Integer, ArrayList<K>>();
	private IdentityHashMap<K,V> keyToValue = new IdentityHashMap<K,V>();
}
