/*
 * A ThreadPoolExecutor whose threads all get the given name and the lowest thread priority, so
 * pool work yields to normal-priority threads.
 */
package org.jallerex.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool extends ThreadPoolExecutor {

    public MyThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, LinkedBlockingQueue<Runnable> queue, final String name)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue);
        setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every worker thread gets the same name, so thread names do not tell the workers
                // apart.
                Thread t = new Thread(r, name);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
    }
}
