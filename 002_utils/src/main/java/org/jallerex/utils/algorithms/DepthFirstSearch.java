/*
 * Walks a graph depth-first from its root without recursion and runs the action once for each
 * reachable node, parents before children. The map holds each node's progress: FRESH when unseen,
 * a non-negative index of the next follow-up to examine, or CLOSED when all follow-ups are done.
 */
package org.jallerex.utils.algorithms;

import java.util.HashMap;
import java.util.Stack;

public class DepthFirstSearch 
{
	private static final int FRESH = -1;
	private static final int CLOSED = -2;
	
	public static <T extends GraphNode<T>>
		void run
		(
			ConnectedGraph<T> graph,
			Action<T> action
		)
	{
		T root = graph.getRootNode();

		HashMap<T, Integer> nodeState = new HashMap<T, Integer>();

		Stack<T> stack = new Stack<T>();

		stack.push(root);
		
		while (stack.size() > 0)
		{
			T node = stack.peek();

			int state = getState(nodeState, node);

			if (state == FRESH)
			{
				action.run(node);

				// State 0 means start at the first follow-up; it is stored below in this same
				// pass, so the node is never seen as fresh again.
				state = 0;
			}

			T[] followUps = node.getFollowUps();

			if (followUps != null && state < followUps.length)
			{
				T followUp = followUps[state];
				
				// Follow-ups already visited are skipped, which stops cycles from looping forever.
				if (getState(nodeState, followUp) == FRESH)
				{
					stack.push(followUp);
				}
				
				// The index advances even when the follow-up was skipped.
				setState(nodeState, node, state + 1);
			}
			else
			{
				setState(nodeState, node, CLOSED);
				
				stack.pop();
			}
		}
	}

	private static <T extends GraphNode> void setState(HashMap<T, Integer> nodeState, T node, int i) 
	{
		nodeState.put(node, i);
	}

	private static <T extends GraphNode> int getState(HashMap<T, Integer> nodeState, T node) 
	{
		Integer state = nodeState.get(node);
		return state != null ? state : FRESH;
	}
	
}
