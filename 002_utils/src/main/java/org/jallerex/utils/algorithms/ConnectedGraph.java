package org.jallerex.utils.algorithms;

/**
 * A graph given by one node from which every node of interest can be reached.
 */
public interface ConnectedGraph<T extends GraphNode<T>>
{
	T getRootNode();
}
