/*
 * Adapts a java.util.logging Logger to ILogger by passing each message unchanged to the matching
 * level method, so level checks and handlers are those of the wrapped Logger.
 */
package org.jallerex.utils.logging;

import java.util.logging.Logger;

public class JavaLogger implements ILogger
{
    private Logger inner;
    
    public JavaLogger(Logger inner)
    {
        this.inner = inner;
    }
    
    public void info(String msg)
    {
        inner.info(msg);
    }

    public void severe(String msg)
    {
        inner.severe(msg);
    }

    public void fine(String msg)
    {
        inner.fine(msg);
    }

    public void finer(String msg)
    {
        inner.finer(msg);
    }

    public void finest(String msg)
    {
        inner.finest(msg);
    }
}
