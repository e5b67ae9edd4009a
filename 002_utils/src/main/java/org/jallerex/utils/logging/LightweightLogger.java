/*
 * Implements ILogger by building one LogRecord per message and handing it straight to a
 * StreamHandler, with no Logger in between, so filtering is done only by the handler's own level.
 * The (name, inner) constructor makes a named logger that shares the inner logger's handler, so
 * all loggers derived from one root write to the same stream.
 */
package org.jallerex.utils.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class LightweightLogger implements ILogger
{
    private StreamHandler handler;
    private String name;

    public LightweightLogger(String name, LightweightLogger inner)
    {
        this.name = name;
        this.handler = inner.handler;
    }

    public LightweightLogger(StreamHandler handler)
    {
        this.handler = handler;
    }

    public void info(String msg)
    {
        publish(msg, Level.INFO);
    }

    public void severe(String msg)
    {
        publish(msg, Level.SEVERE);
    }

    public void fine(String msg)
    {
        publish(msg, Level.FINE);
    }

    public void finer(String msg)
    {
        publish(msg, Level.FINER);
    }

    public void finest(String msg)
    {
        publish(msg, Level.FINEST);
    }

    private void publish(String msg, Level level)
    {
        LogRecord rec = new LogRecord(level, msg);

        // Loggers made by the handler-only constructor have no name, so their records carry no
        // logger name.
        if (name != null)
        {
            rec.setLoggerName(name);
        }
        
        handler.publish(rec);
    }
}
