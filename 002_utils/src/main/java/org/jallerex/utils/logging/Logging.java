package org.jallerex.utils.logging;

/**
 * Where CmdLineLogSpecs sends the log: to a file or to the console.
 */
public enum Logging
{
    file,
    console
}
