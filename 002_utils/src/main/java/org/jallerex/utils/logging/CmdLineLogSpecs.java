/*
 * Reads logging options from the command line and then configures java.util.logging for a package.
 * processFlag stores the values of -logPackage, -logOutput and -logLevel as they appear. postCheck
 * then calls setupLogging, which fills unset values with defaults (file output, INFO, package
 * "org.jallerex.") and attaches a file or console handler to that package's logger.
 */
package org.jallerex.utils.logging;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jallerex.utils.misc.cmdLine.CmdLineProcessor;

public class CmdLineLogSpecs extends CmdLineProcessor
{
    // No initializers: the arguments are processed in the super constructor, before they would
    // run and overwrite what was read; setupLogging fills in the defaults.
    protected Logging loggingOutput;
    protected Level   loggingLevel;

    private String    pkg;

    public CmdLineLogSpecs(String[] args)
    {
        super(args);
    }

    @Override
    protected void processFlag()
    {
        if (equals("-logPackage"))
        {
            pkg = next();
        }
        else
        if (equals("-logOutput"))
        {
            String arg = next();
            
            try
            {
                // Logging.valueOf is case-sensitive and needs the exact constant name, such as
                // file or console; an unknown value becomes a command-line error.
                loggingOutput = Logging.valueOf(arg);
            }
            catch (Throwable e)
            {
                throw error("unknown logOutput: " + arg);
            }
        }
        else
        if (equals("-logLevel"))
        {
            String arg = next();
            
            try
            {
                // Upper-casing lets "fine" parse as Level.FINE; Level.parse also accepts a number
                // such as "500".
                loggingLevel = Level.parse(arg.toUpperCase());
            }
            catch (Throwable e)
            {
                throw error("unknown logLevel: " + arg);
            }
        }
        else
        {
            // Unknown flags still call next(), the same call the known flags use to read their
            // value.
            next();
        }
    }
    
    @Override
    protected void postCheck()
    {
        setupLogging();
    }    

    protected void setupLogging()
    {
        if (loggingOutput == null)
        {
            loggingOutput = Logging.file;
        }

        if (loggingLevel == null)
        {
            loggingLevel = Level.INFO;
        }

        if (pkg == null)
        {
            pkg = "org.jallerex.";
        }

        if (loggingOutput == Logging.file)
        {
            try
            {
                // The log goes to richDoc.log in the working directory. If that file cannot be
                // opened, the stack trace is printed, no handler is attached, and setup continues.
                FileOutputStream stream = new FileOutputStream("richDoc.log");
                LoggerUtils.setStreamOutput(Logger.getLogger(getPackage()), stream, loggingLevel);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        else
        if (loggingOutput == Logging.console)
        {
            LoggerUtils.setConsoleOutput(Logger.getLogger(getPackage()), loggingLevel);
        }
        LoggerUtils.fine(getClass(), "logging set up: " + loggingLevel + ", " + loggingOutput);
    }    

    /**
     * Subclasses can override this to choose the logger that setupLogging configures.
     */
    protected String getPackage()
    {
        return pkg;
    }
    
    public Logging getLoggingOutput()
    {
        return loggingOutput;
    }
    
    public Level getLoggingLevel()
    {
        return loggingLevel;
    }
}
