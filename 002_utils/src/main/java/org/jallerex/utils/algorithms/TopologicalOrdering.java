/*
 * Orders the given nodes so that, when there is no cycle, each node follows every follow-up that
 * is also in the input. It uses depth-first search with an explicit stack over wrappers that keep
 * each node's state and its next edge; a node is output once all its edges are handled. Follow-ups
 * missing from the input are passed over. An edge back to a node still open marks a cycle: it is
 * recorded, and failureAction decides whether to throw, return null (the default) or skip the edge
 * and carry on.
 */
package org.jallerex.utils.algorithms;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class TopologicalOrdering<T extends GraphNode<T>>
{
	public enum FailureAction {
		EXCEPTION,
		NULL,
		IGNORE
	}
	
	private FailureAction failureAction = FailureAction.NULL;

	/**
	 * The edge that closed a cycle, from node then to node; set only when a cycle is found and not
	 * cleared by later runs.
	 */
	private T[] cycleEdge;

	public void setFailureAction(FailureAction failureAction)
	{
		this.failureAction = failureAction;
	}

	public T[] getCycleEdge()
	{
		return cycleEdge;
	}
	
	private static class NodeWrapper<TT extends GraphNode<TT>>
	{
		private State state = State.FRESH;
		private int edgeIndex = 0;
		private TT[] edges;
		public TT innerNode;
		
		public TT[] getEdges()
		{
			// Follow-ups are fetched only once and then reused; none (null) means no edges.
			if (edges == null)
			{
				edges = innerNode.getFollowUps();
				if (edges == null)
				{
					edges = (TT[]) new GraphNode[0];
				}
			}
			
			return edges;
		}

		/**
		 * Null once every edge has been tried, which is how run knows the node is finished.
		 */
		public GraphNode getCurrentDest()
		{
			return edgeIndex < getEdges().length ? getEdges()[edgeIndex] : null;
		}

		public void advance()
		{
			edgeIndex++;
		}

		public NodeWrapper(TT innerNode) 
		{
			this.innerNode = innerNode;
		}
		
		public String toString()
		{
			return innerNode.toString();
		}
	}
	
	public T[] run(T[] nodes, Class<T> clazz)
	{
		ArrayList<NodeWrapper<T>> outerNodes = new ArrayList<NodeWrapper<T>>();
	
		ArrayList<T> result = new ArrayList<T>();
		
		Hashtable<T, NodeWrapper<T>> innerToOuter = new Hashtable<T, NodeWrapper<T>>();
		
		for (int i = 0; i < nodes.length; i++)
		{
			NodeWrapper<T> outerNode = new NodeWrapper<T>(nodes[i]);
			outerNodes.add(outerNode);
			innerToOuter.put(nodes[i], outerNode);
		}
		
		// find a new start node.
		
		Stack<NodeWrapper<T>> nodeStack = new Stack<NodeWrapper<T>>();
		
		for (NodeWrapper<T> outerNode : outerNodes)
		{
			// Nodes closed during an earlier walk are skipped, so each node is output once.
			if (outerNode.state == State.FRESH)
			{
				nodeStack.push(outerNode);
			}
			else
			{
				continue;
			}
			
			while (!nodeStack.isEmpty())
			{
				NodeWrapper<T> top = nodeStack.peek();

				if (top.getCurrentDest() == null)
				{
					top.state = State.CLOSED;
					
					result.add(top.innerNode);
					
					nodeStack.pop();
				}
				else
				{
					// A node with no edges never becomes OPEN; it goes straight from FRESH to
					// CLOSED.
					if (top.state == State.FRESH)
					{
						top.state = State.OPEN;
					}
				
					NodeWrapper<T> destNode = innerToOuter.get(top.getCurrentDest());
					
					if (destNode != null)
					{
						// A CLOSED destination needs nothing, since it is already in the result
						// ahead of this node.
						if (destNode.state == State.FRESH)
						{
							nodeStack.push(destNode);
						}
						else
						if (destNode.state == State.OPEN)
						{
							cycleEdge = (T[]) Array.newInstance(clazz, 2);
							
							cycleEdge[0] = top.innerNode;
							cycleEdge[1] = destNode.innerNode;
							
							// IGNORE falls through both cases: the edge is skipped and the walk
							// goes on.
							switch (failureAction)
							{
								case EXCEPTION:
									throw new IllegalArgumentException();
								case NULL:
									return null;
							}
						}
					}
					
					// Advancing right after a push is fine because the pushed node is handled
					// first; when this node is on top again it moves on to its next edge.
					top.advance();
				}
			}
		}

		// clazz is needed to create a typed array, since a generic T[] cannot be made directly.
		return result.toArray((T[]) Array.newInstance(clazz, 0));
	}
	
	private enum State
	{
		FRESH,
		OPEN,
		CLOSED
	}
}
