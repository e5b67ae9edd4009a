package org.jallerex.utils.misc.cmdLine;

/**
 * Walks the command line arguments when constructed: processFlag is called for each argument that
 * is not consumed as a value by next(), then postCheck once at the end. Subclasses compare the
 * current argument, dash included, with equals(String).
 */
public class CmdLineProcessor
{
    private String[] args;
    private int pos;

    public CmdLineProcessor(String[] args)
    {
        this.args = args;
        for (pos = 0; pos < args.length; pos++)
        {
            processFlag();
        }
        postCheck();
    }

    /**
     * Handles args at the current position; this default rejects it.
     */
    protected void processFlag()
    {
        throw error("unknown option: " + args[pos]);
    }

    /**
     * Called after the last argument, to check what is required.
     */
    protected void postCheck()
    {
    }

    /**
     * Whether the current argument is the given one.
     */
    protected boolean equals(String arg)
    {
        return args[pos].equals(arg);
    }

    /**
     * Consumes and returns the argument after the current one.
     */
    protected String next()
    {
        if (pos + 1 >= args.length)
        {
            throw error("missing value after " + args[pos]);
        }
        return args[++pos];
    }

    /**
     * Throws an IllegalArgumentException with the message; declared with a result so that callers
     * may also write "throw error(...)".
     */
    protected RuntimeException error(String message)
    {
        throw new IllegalArgumentException(message);
    }
}
