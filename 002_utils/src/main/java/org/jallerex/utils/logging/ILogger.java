package org.jallerex.utils.logging;

/**
 * A logger by level, as LoggerUtils hands it out.
 */
public interface ILogger
{
    void info(String msg);

    void severe(String msg);

    void fine(String msg);

    void finer(String msg);

    void finest(String msg);
}
