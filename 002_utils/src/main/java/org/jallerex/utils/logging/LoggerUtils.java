/*
 * Static logging facade. Once setStreamOutput(stream, level) has installed a shared handler,
 * getLogger hands out a LightweightLogger over it; before that it hands out a JavaLogger over
 * java.util.logging. The other setup methods attach a console or stream handler to a given Logger.
 * Every stream handler is registered for flushing, and one daemon thread, started by whichever
 * stream setup runs first, flushes all registered handlers about once a second.
 */
package org.jallerex.utils.logging;

import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.jallerex.utils.concurrent.Concurrents;
import org.jallerex.utils.text.Format;

public class LoggerUtils
{
    /**
     * Guarded by the LoggerUtils.class lock, both where handlers are added and in flushStreams.
     */
    private static HashSet<StreamHandler> handlersToFlush = new HashSet<StreamHandler>();
    private static Thread                 flushThread;
    /**
     * Once this is set, every later getLogger call returns a lightweight logger; loggers obtained
     * earlier keep writing through java.util.logging.
     */
    private static LightweightLogger lightLogger;

    public static ILogger getLogger(Class clazz)
    {
        if (lightLogger != null)
        {
            return new LightweightLogger(clazz.getName(), lightLogger);
        }
        return new JavaLogger(Logger.getLogger(clazz.getName()));
    }
    
    public static void info(Class clazz, String msg)
    {
        getLogger(clazz).info(msg);
    }

    public static void severe(Class clazz, String msg)
    {
        getLogger(clazz).severe(msg);
    }

    public static void fine(Class clazz, String msg)
    {
        getLogger(clazz).fine(msg);
    }

    /**
     * The message is formatted before any level check. For example, the pattern "{0} of {1}" with
     * 3 and 10 gives "3 of 10".
     */
    public static void fine(Class clazz, String pattern, Object... args)
    {
        getLogger(clazz).fine(MessageFormat.format(pattern, args));
    }

    public static void finer(Class clazz, String msg)
    {
        getLogger(clazz).finer(msg);
    }

    public static void finest(Class clazz, String msg)
    {
        getLogger(clazz).finest(msg);
    }

    public static void setConsoleOutput(Logger logger)
    {
        setConsoleOutput(logger, null);
    }

    public static void setConsoleOutput(Logger logger, Level level)
    {
        // Stops records from also reaching the parent loggers' handlers, so they are not printed
        // twice.
        logger.setUseParentHandlers(false);

        StdOutHandler handler = new StdOutHandler();
        logger.addHandler(handler);
        
        // With a null level, neither the logger's level nor the handler's level is changed.
        if (level != null)
        {
            logger.setLevel(level);
            handler.setLevel(level);
        }
    }

    public static void setStreamOutput(Logger logger, final OutputStream stream, Level level)
    {
        logger.setUseParentHandlers(false);
        
        StreamHandler handler = new StreamHandler(stream, new SimplerFormatter());
        logger.addHandler(handler);
        synchronized (LoggerUtils.class)
        {
            handlersToFlush.add(handler);
        }

        // The flusher thread is created only once; later calls just add their handler to the set
        // it flushes.
        if (flushThread == null)
        {
            flushThread = new Thread("Log Flusher")
            {
                @Override
                public void run()
                {
                    while (true)
                    {
                        flushStreams(stream);
                        Concurrents.sleep(1000);
                    }
                }
            };

            flushThread.setDaemon(true);
            flushThread.start();
        }
        
        if (level != null)
        {
            logger.setLevel(level);   
            handler.setLevel(level);
        }
    }

    /**
     * Leaves java.util.logging Loggers untouched and switches getLogger to the lightweight path.
     */
    public static void setStreamOutput(final OutputStream stream, Level level)
    {
        StreamHandler handler = new StreamHandler(stream, new SimplerFormatter());
        lightLogger = new LightweightLogger(handler);
        
        if (level != null)
        {
            handler.setLevel(level);   
        }
        
        synchronized (LoggerUtils.class)
        {
            handlersToFlush.add(handler);
        }

        if (flushThread == null)
        {
            flushThread = new Thread("Log Flusher")
            {
                @Override
                public void run()
                {
                    while (true)
                    {
                        flushStreams(stream);
                        Concurrents.sleep(1000);
                    }
                }
            };

            flushThread.setDaemon(true);
            flushThread.start();
        }
        
        // This message goes through the lightweight logger just installed, so it is dropped unless
        // the handler's level admits FINE.
        LoggerUtils.fine(LoggerUtils.class, "logging set up: " + Format.formatDateSec(new Date()));
    }

    /**
     * Being static synchronized, this holds the LoggerUtils.class lock, the same lock the
     * registration blocks take, so the set is never changed while it is being iterated.
     */
    protected static synchronized void flushStreams(OutputStream stream)
    {
        for (StreamHandler h : handlersToFlush)
        {
            h.flush();
        }
    }
}
