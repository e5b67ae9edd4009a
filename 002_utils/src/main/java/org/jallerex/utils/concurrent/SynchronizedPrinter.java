package org.jallerex.utils.concurrent;

/**
 * Prints whole lines to standard output from several threads, each prefixed with its thread's
 * name, so that lines are not interleaved.
 */
public class SynchronizedPrinter {

    private SynchronizedPrinter() {
    }

    public static synchronized void println(String message) {
        System.out.println("[" + Thread.currentThread().getName() + "] " + message);
        System.out.flush();
    }
}
