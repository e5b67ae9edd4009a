/*
 * A ring buffer over a fixed array. head indexes the oldest element and size counts the elements
 * held, so the next write goes to slot (head+size) % capacity. Once the buffer is full, each
 * enqueue overwrites the oldest slot and moves head forward. Queue operations synchronize on the
 * instance, but size() and iteration read the fields without locking.
 */
package org.jallerex.utils.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
   a FIFO queue with fixed length, that overwrites elements 
   after it's filled.
 */
public class FixedLengthQueue {
    private Object[] data;
    private int head;
    private int size;

    public FixedLengthQueue(int size) {
         // The capacity must be positive: with zero, enqueue takes a modulo by zero.
         data = new Object[size];
    }

    public synchronized void enqueue(Object value) {
        // Example: capacity 3, holding a,b,c with head 0. Enqueue d writes slot 0 and moves head
        // to 1, so the order becomes b,c,d.
        data[(head+size)%data.length] = value;
        if(size<data.length) {
            size++;
        } else {
            head = (head+1)%data.length;
        }
    }

    public synchronized Object dequeue() {
        if(size==0) {
            throw new NoSuchElementException();
        }
        Object value = data[head];
        head = (head+1)%data.length;
        size--;
        return value;
    }

    public synchronized Object head() {
        if(size==0) {
            throw new NoSuchElementException();
        }
        return data[head];
    }

    public int size() {
        return size;
    }

    /**
     * Walks from the oldest element to the newest. It reads the live head and size, so it is not
     * isolated from concurrent enqueues.
     */
    private class TheIterator implements Iterator {
        int pos = 0;
        public void remove() {
            throw new UnsupportedOperationException();
        }
        public boolean hasNext() {
            return pos<size ;
        }
        public Object next() {
            return data[(head+(pos++))%data.length];
        }
    }

    public Iterator iterator() {
        return new TheIterator();
    }

    /**
     * Only size is reset: head stays where it is, old references remain in the array, and later
     * enqueues overwrite them starting at head.
     */
    public synchronized void empty() {
        size=0;
    }
}
