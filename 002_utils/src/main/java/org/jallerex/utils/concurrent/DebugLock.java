/*
 * A Lock decorator that prints named lines around lock and unlock and delegates every call to the
 * wrapped lock. tryLock and lockInterruptibly pass through silently. Conditions it creates are
 * wrapped in DebugCondition, so waits and signals show up in the same trace.
 */
package org.jallerex.utils.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class DebugLock implements Lock {

    private Lock innerLock;
    private String name;

    public DebugLock(Lock lock, String name) {
        innerLock = lock;
        this.name=name;
    }

    private void println(String message) {
        SynchronizedPrinter.println(name + ": " + message);
    }

    public void lock() {
        println("acquiring lock");
        // The lines before and after acquiring show a thread blocked on the lock as "acquiring
        // lock" with no matching "lock acquired".
        innerLock.lock();
        println("lock acquired");
    }

    public void lockInterruptibly() throws InterruptedException {
        innerLock.lockInterruptibly();
    }

    public Condition newCondition() {
        // With a lock named "db", its conditions print lines such as "db(c): signaling".
        return new DebugCondition(innerLock.newCondition(), name + "(c)");
    }

    public boolean tryLock() {
        return innerLock.tryLock();
    }

    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        return innerLock.tryLock(time, unit);
    }

    public void unlock() {
        println("releasing lock");
        innerLock.unlock();
    }
}
