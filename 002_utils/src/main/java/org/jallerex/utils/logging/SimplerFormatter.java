/*
 * Turns each LogRecord into one line of timestamp, level, optional logger name and formatted
 * message, followed by the stack trace of any thrown exception.
 */
package org.jallerex.utils.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level, logger name and message; a thrown exception follows with its
 * stack trace.
 */
public class SimplerFormatter extends Formatter
{
    /**
     * SimpleDateFormat keeps mutable state and is shared by every call, which is why format is
     * synchronized.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord record)
    {
        StringBuilder b = new StringBuilder();
        b.append(dateFormat.format(new Date(record.getMillis()))).append(' ').append(record.getLevel().getName());
        if (record.getLoggerName() != null)
        {
            b.append(' ').append(record.getLoggerName());
        }
        // formatMessage, inherited from Formatter, fills the record's parameters into its message.
        b.append(": ").append(formatMessage(record)).append(System.lineSeparator());
        if (record.getThrown() != null)
        {
            StringWriter trace = new StringWriter();
            // The trace brings its own line ends, so nothing is appended after it.
            record.getThrown().printStackTrace(new PrintWriter(trace));
            b.append(trace);
        }
        return b.toString();
    }
}
