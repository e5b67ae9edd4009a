package org.jallerex.utils.lang;

/**
   a FIFO queue of longs with fixed length, that overwrites the oldest
   element after it's filled.
 */
public class FixedLengthLongQueue {
    /**
     * Ring buffer: the elements in order are data[head] through data[(head+size-1) % data.length].
     */
    private long[] data;
    private int head;
    private int size;

    public FixedLengthLongQueue(int size) {
         data = new long[size];
    }

    public synchronized void enqueue(long value) {
        data[(head+size)%data.length] = value;
        if(size<data.length) {
            size++;
        } else {
            head = (head+1)%data.length;
        }
    }

    public int size() {
        return size;
    }

    /**
     * Index 0 is the oldest element.
     */
    public synchronized long get(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException(String.valueOf(i));
        }
        return data[(head+i)%data.length];
    }

    public synchronized void empty() {
        size=0;
    }
}
