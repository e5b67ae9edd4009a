package org.jallerex.utils.logging;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * As ConsoleHandler, but to standard output: each record is flushed at once, and close leaves
 * System.out open.
 */
public class StdOutHandler extends StreamHandler
{
    public StdOutHandler()
    {
        super(System.out, new SimplerFormatter());
    }

    @Override
    public synchronized void publish(LogRecord record)
    {
        super.publish(record);
        flush();
    }

    @Override
    public synchronized void close()
    {
        flush();
    }
}
