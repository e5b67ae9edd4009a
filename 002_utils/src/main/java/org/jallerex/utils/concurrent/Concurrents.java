/*
 * Static helpers that wrap blocking calls on monitors, barriers, conditions, processes, queues and
 * threads, so callers need not handle InterruptedException. There are two behaviours on interrupt.
 * wait, sleep and the barrier and condition awaits return early on interrupt; the process wait,
 * put, take and join retry until they complete. In both cases the caught interrupt leaves the
 * thread's interrupt status cleared. The echoStreams variants start one copying thread per process
 * stream and may wait for the process and then for those threads.
 */
package org.jallerex.utils.concurrent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.NullInputStream;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;

public class Concurrents {

    /**
     * The caller must hold the monitor, or Object.wait throws IllegalMonitorStateException. It
     * returns on notify, on a spurious wakeup or on interrupt, so callers must recheck their
     * condition in a loop.
     */
    public static void wait(Object monitor) {
        try {
            monitor.wait();
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * An interrupt returns silently; a broken barrier is rethrown wrapped in a RuntimeException.
     */
    public static void await(CyclicBarrier b) {
        try {
            b.await();
        }
        catch (InterruptedException e) {
        }
        catch (BrokenBarrierException e) {
            Exceptions.wrap(e);
        }
    }

    /**
     * The caller must already hold the lock the condition belongs to; an interrupt returns
     * silently.
     */
    public static void await(Condition condition) {
        try {
            condition.await();
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * Takes the lock itself, so lock must be the one the condition was created from. The finally
     * block releases the lock whether the wait ends by signal or by interrupt.
     */
    public static void await(Condition condition, Lock lock) {
        try {
            lock.lock();
            condition.await();
        }
        catch (InterruptedException e) {
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Wakes one waiter while holding the lock, as Condition.signal expects.
     */
    public static void signal(Condition condition, Lock lock) {
        try {
            lock.lock();
            condition.signal();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Retries waitFor after each interrupt and returns the process exit code.
     */
    public static int await(Process process) {
        while (true) {
            try {
                return process.waitFor();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * The delay is in milliseconds; an interrupt ends the sleep early without error.
     */
    public static void sleep(int delay) {
        try {
            Thread.sleep(delay);
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * Retries after each interrupt until the value is in the queue.
     */
    public static <E> void put(LinkedBlockingQueue<E> queue, E value) {
        while (true) {
            try {
                queue.put(value);
                return;
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Retries after each interrupt until an element is taken.
     */
    public static <E> E take(LinkedBlockingQueue<E> queue) {
        while (true) {
            try {
                return queue.take();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Retries after each interrupt until the thread has ended.
     */
    public static void join(Thread thread) {
        while (true) {
            try {
                thread.join();
                return;
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Starts two copier threads for stderr and stdout and returns them without waiting. The
     * process's stdin is left untouched.
     */
    @Deprecated
    public static Thread[] echoStreams(Process p) {
        return new Thread[] {
            echoStream(System.err, p.getErrorStream(), false),
            echoStream(System.out, p.getInputStream(), false)
        };
    }

    /**
     * The third thread copies an empty stream into stdin and closes it, so a child reading input
     * sees end of input. With block set, it waits for the exit code and then joins all three
     * copiers, so output is fully echoed before returning. Otherwise it returns -1 at once.
     */
    public static int echoStreams(Process p, boolean block) {
        Thread[] threads = new Thread[] {
            echoStream(System.err, p.getErrorStream(), false),
            echoStream(System.out, p.getInputStream(), false),
            echoStream(p.getOutputStream(), new NullInputStream(), true),
        };
        if (block) {
            int code = await(p);
            for (Thread t : threads) {
                join(t);
            }
            return code;
        }
        else {
            return -1;
        }
    }
    /**
     * Writes input to stdin and closes it. It always blocks until the process exits and all three
     * copiers finish.
     */
    public static int echoStreams(Process p, String input) {
        Thread[] threads = new Thread[] {
            echoStream(System.err, p.getErrorStream(), false),
            echoStream(System.out, p.getInputStream(), false),
            echoStream(p.getOutputStream(), new ByteArrayInputStream(StringUtils.getBytes(input)), true),
        };
        int code = await(p);
        for (Thread t : threads) {
            join(t);
        }
        return code;
    }

    /**
     * Both streams copy into the same out, so their output may interleave. out is closed only
     * after both copiers are joined; closing earlier could cut off trailing output. The exit code
     * is discarded.
     */
    public static Thread[] echoStreams(Process p, final OutputStream out) {
        Thread[] threads = new Thread[] {
            echoStream(out, p.getErrorStream(), false),
            echoStream(out, p.getInputStream(), false),
        };
        await(p);
        for (Thread t : threads) {
            join(t);
        }
        try {
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return threads;
    }

    /**
     * The thread starts immediately. out is closed when close is set, even if copying fails; an
     * IOException is printed, not rethrown.
     */
    public static Thread echoStream(final OutputStream out,
            final InputStream in, final boolean close)
    {
        Thread thread = new Thread() {
            public void run() {
                try {
                    IOUtils.copyStream(out, in);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (close) {
                        try {
                            out.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
        return thread;
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, which makes
     * this a non-blocking check.
     */
    public static boolean isRunning(Process process) {
        try {
            process.exitValue();
            return false;
        }
        catch (IllegalThreadStateException e) {
            return true;
        }
    }
}
