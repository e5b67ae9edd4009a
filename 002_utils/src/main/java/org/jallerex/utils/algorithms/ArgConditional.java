package org.jallerex.utils.algorithms;

/**
 * A boolean test of one argument.
 */
public interface ArgConditional<T>
{
	boolean evaluate(T arg);
}
