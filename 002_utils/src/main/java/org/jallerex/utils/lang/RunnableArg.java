package org.jallerex.utils.lang;

/**
 * A Runnable that takes one argument.
 */
public interface RunnableArg<T> {
	void run(T arg);
}
