package org.jallerex.utils.lang;

import java.util.NoSuchElementException;

/**
 * Values ordered by a key, lowest key first. Values with equal keys come out in the order they
 * were enqueued.
 */
public class PriorityQueue<K extends Comparable<? super K>, V> {
    private final java.util.PriorityQueue<Entry<K, V>> queue = new java.util.PriorityQueue<Entry<K, V>>();
    private long counter;

    private static class Entry<K extends Comparable<? super K>, V> implements Comparable<Entry<K, V>> {
        private final K key;
        private final V value;
        private final long order;

        Entry(K key, V value, long order) {
            this.key = key;
            this.value = value;
            this.order = order;
        }

        public int compareTo(Entry<K, V> e) {
            int c = key.compareTo(e.key);
            return c != 0 ? c : Long.compare(order, e.order);
        }
    }

    public void enqueue(K key, V value) {
        queue.add(new Entry<K, V>(key, value, counter++));
    }

    /**
     * The lowest key, without removing its value.
     */
    public K firstKey() {
        if (queue.isEmpty()) {
            throw new NoSuchElementException();
        }
        return queue.peek().key;
    }

    /**
     * Removes and returns the value with the lowest key.
     */
    public V dequeue() {
        if (queue.isEmpty()) {
            throw new NoSuchElementException();
        }
        return queue.poll().value;
    }
}
