/*
 * A FIFO queue that accepts each distinct element at most once over its lifetime. visited records
 * every element ever offered and is never cleared, so an element already taken out by poll or
 * remove cannot be queued again. The other operations pass straight to the LinkedList.
 */
package org.jallerex.utils.lang;

import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class UniQueue <V> extends AbstractCollection <V> implements Queue <V> {
  private LinkedList <V> queue;
  private HashSet <V> visited;
  
  public UniQueue() {
    queue = new LinkedList <V> ();
    visited = new HashSet <V> ();
  }
  
  public Iterator<V> iterator() {
    return queue.iterator();
  }

  public int size() {
    return queue.size();
  }

  public boolean offer(V o) {
    // The repeat check uses equals and hashCode; a repeat returns false and leaves the queue
    // unchanged.
    if (visited.contains(o)) return false;
    visited.add(o);
    return queue.offer(o);
  }

  public boolean add(V o) {
    return offer(o);
  }

  public V poll() {
    return queue.poll();
  }

  public V remove() {
    return queue.remove();
  }

  public V peek() {
    return queue.peek();
  }

  public V element() {
    return queue.element();
  }

  public boolean contains(Object o) {
    // Checks only what is still queued, not what was ever visited.
    return queue.contains(o);
  }

  public boolean isEmpty() {
    return queue.isEmpty();
  }
  
}
