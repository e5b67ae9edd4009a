/*
 * Tests graph walks over Node, whose follow-ups are a settable array: a depth-first search from a
 * root, and a topological ordering that puts follow-ups before their node and reports cycles.
 */
package org.jallerex.utils.algorithms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jallerex.utils.algorithms.TopologicalOrdering.FailureAction;
import org.junit.jupiter.api.Test;

class TopologicalOrderingTest {
	static class Node implements GraphNode<Node> {
		final String name;
		Node[] next = new Node[0];

		Node(String name) {
			this.name = name;
		}

		public Node[] getFollowUps() {
			return next;
		}

		public String toString() {
			return name;
		}
	}

	private final Node a = new Node("a"), b = new Node("b"), c = new Node("c"), d = new Node("d");

	@Test
	void depthFirstSearchVisitsEachReachableNodeOnce() {
		a.next = new Node[] { b, c };
		// b leads back to a and both lead to c, yet each node is visited once, in the order a, b,
		// c.
		b.next = new Node[] { c, a };
		final List<String> visited = new ArrayList<String>();
		DepthFirstSearch.run(new ConnectedGraph<Node>() {
			public Node getRootNode() {
				return a;
			}
		}, new Action<Node>() {
			public void run(Node node) {
				visited.add(node.name);
			}
		});
		assertEquals(Arrays.asList("a", "b", "c"), visited);
	}

	@Test
	void ordersFollowUpsFirstAndDetectsCycles() {
		a.next = new Node[] { b };
		b.next = new Node[] { c };
		d.next = new Node[] { c };
		// A null follow-up array must be read as no follow-ups.
		c.next = null;
		TopologicalOrdering<Node> t = new TopologicalOrdering<Node>();
		// c, with no follow-ups, comes first, then b and a, which lead to it; d comes last.
		assertEquals("[c, b, a, d]", Arrays.toString(t.run(new Node[] { a, b, c, d }, Node.class)));

		// c to a closes the cycle a, b, c; run then returns null and getCycleEdge gives the
		// closing edge from c to a.
		c.next = new Node[] { a };
		assertNull(t.run(new Node[] { a, b, c, d }, Node.class));
		assertEquals("[c, a]", Arrays.toString(t.getCycleEdge()));
		// With EXCEPTION the same cycle makes run throw instead of returning null.
		t.setFailureAction(FailureAction.EXCEPTION);
		assertThrows(IllegalArgumentException.class, () -> t.run(new Node[] { a, b, c }, Node.class));
	}
}
