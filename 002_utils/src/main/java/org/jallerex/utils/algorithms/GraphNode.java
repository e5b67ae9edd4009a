package org.jallerex.utils.algorithms;

/**
 * A node of a directed graph, known by the nodes its edges lead to.
 */
public interface GraphNode<T extends GraphNode<T>>
{
	/**
	 * Returns the targets of this node's edges, or null when it has none.
	 */
	T[] getFollowUps();
}
