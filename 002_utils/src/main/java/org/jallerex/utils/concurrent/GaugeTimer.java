package org.jallerex.utils.concurrent;

/**
 * Tells when a period has passed since it last told so, e.g. to flush a log once a second
 * rather than on every line.
 */
public class GaugeTimer {
    private final long period;
    private long last;

    /**
     * @param period the period in milliseconds; the first one starts now
     */
    public GaugeTimer(long period) {
        this.period = period;
        this.last = System.currentTimeMillis();
    }

    /**
     * True if the period has passed since the start or since the last true; a true starts a new
     * period.
     */
    public synchronized boolean expired() {
        long now = System.currentTimeMillis();
        if (now - last >= period) {
            last = now;
            return true;
        }
        return false;
    }
}
