/*
 * A Condition decorator that prints lines tagged with its name through SynchronizedPrinter around
 * await, signal and signalAll, and otherwise delegates to the wrapped condition. The timed and
 * uninterruptible waits pass straight through with no output, so they leave no trace. DebugLock
 * hands these out from newCondition.
 */
package org.jallerex.utils.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class DebugCondition implements Condition {

    private Condition inner;
    private String name;

    private void println(String message) {
        SynchronizedPrinter.println(name + ": " + message);
    }

    public DebugCondition(Condition condition, String name) {
        this.inner = condition;
        this.name = name;
    }

    /**
     * "condition awaited" is printed only on a normal return; an interrupt propagates after the
     * first line only.
     */
    public void await() throws InterruptedException {
        println("condition awaiting");
        inner.await();
        println("condition awaited");
    }

    public boolean await(long time, TimeUnit unit) throws InterruptedException {
        return inner.await(time, unit);
    }

    public long awaitNanos(long nanosTimeout) throws InterruptedException {
        return inner.awaitNanos(nanosTimeout);
    }

    public void awaitUninterruptibly() {
        inner.awaitUninterruptibly();
    }

    public boolean awaitUntil(Date deadline) throws InterruptedException {
        return inner.awaitUntil(deadline);
    }

    public void signal() {
        println("signaling");
        inner.signal();
    }

    public void signalAll() {
        println("signaling all");
        inner.signalAll();
    }
}
