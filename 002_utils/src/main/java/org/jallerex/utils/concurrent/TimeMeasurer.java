/*
 * A stopwatch based on System.nanoTime. The baseline is set at construction and on each reset, and
 * every read reports the time elapsed since that baseline.
 */
package org.jallerex.utils.concurrent;

import org.jallerex.utils.text.Format;

public class TimeMeasurer {

    private long baseTime;

    public TimeMeasurer() {
        reset();
    }

    public long relativeTime() {
        return System.nanoTime() - baseTime;
    }

    public int relativeTimeMs() {
        // Truncates to whole milliseconds. The int cast overflows past about 24.8 days.
        return (int) (relativeTime() / 1000000);
    }

    public String relativeTimeAsString() {
        return Format.formatNanos(System.nanoTime() - baseTime);
    }

    /**
     * The finally block resets after the return value is computed, so the next interval starts
     * right after this reading.
     */
    public String relativeTimeAsStringReset() {
        try {
            return Format.formatNanos(System.nanoTime() - baseTime);
        }
        finally {
            reset();
        }
    }

    public String toString() {
        // Appends "s" to the formatted elapsed time; it does not reset.
        return relativeTimeAsString() + "s";
    }

    public void reset() {
        baseTime = System.nanoTime();
    }
}
