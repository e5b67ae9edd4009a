package org.jallerex.utils.algorithms;

/**
 * Work done on each node a graph walk visits.
 */
public interface Action<T>
{
	void run(T node);
}
