/*
 * A node of a character trie used as a string-matching automaton: each node keeps its depth from
 * the root, whether a key ends at it, a lazily created map from next character to child, and a
 * fail link. A failing match jumps to the fail node and keeps its depth. computeFail reads the
 * fail links along the parent's chain, so parents must get theirs first, for example by handling
 * nodes in order of depth. print dumps the subtree for inspection.
 */
package org.jallerex.utils.io.transl;

import java.util.Hashtable;
import java.util.Map;

import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.StringUtils;

class Node {
    private boolean terminal;

    private Hashtable<Character, Node> followUps;
    private Node fail;
    private int depth;

    public Node() {
        this(0, false);
    }

    public Node(int depth, boolean terminal) {
        this.terminal = terminal;
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isTerminal() {
        return terminal;
    }

    /**
     * Depth alone marks the root, so any node built with depth 0 counts as one.
     */
    public boolean isRoot() {
        if (depth == 0) {
            return true;
        }
        return false;
    }

    public void computeFail(Node parent, char c) {
        fail = computeFailImpl(parent, c);
    }

    /**
     * A null parent means the node fails to itself. Otherwise the loop walks the parent's fail
     * chain and returns the first child reached by c. If the walk meets a node without a fail
     * link, that node is returned.
     */
    private Node computeFailImpl(Node parent, char c) {
        if (parent == null) {
            return this;
        }
        Node p = parent;
        while (true) {
            Node fail = p.getFail();
            if (fail == null) {
                return p;
            }
            Node next = fail.next(c);
            if (next != null) {
                return next;
            }
            p = fail;
        }
    }

    public Node getFail() {
        return fail;
    }

    /**
     * With create false this returns null for a node without children, so callers must check
     * before iterating.
     */
    public Hashtable<Character, Node> getFollowUps(boolean create) {
        if (followUps == null && create) {
            followUps = new Hashtable<>();
        }
        return followUps;
    }

    /**
     * Writes one line per node: code, depth, level spaces, edge, path, "[t]" if terminal and the
     * fail node's code. It then recurses with the path extended. Hashtable order decides the order
     * of the children.
     */
    void print(StringBuffer b, String prefix, String edge, int level) {
        b.append(getCode()).append(" ").append(
                Integer.toString(depth)).append(StringUtils.createString(
                ' ', level)).append((edge != null) ? edge + " --> " : "")
                .append(prefix).append(terminal ? " [t]" : "")
                .append((fail != null) ? "{<" + fail.getCode() + "}" : "")
                .append("\n");
        if (followUps != null) {
            for (Map.Entry<Character, Node> entry : followUps.entrySet()) {
                entry.getValue().print(b, prefix + entry.getKey(), String.valueOf((char) entry.getKey()), level + 1);
            }
        }
    }

    /**
     * A two-hex-digit label taken from the identity hash, so fail links in the dump can be matched
     * to their target lines.
     */
    private String getCode() {
        return HexEncoder.toHex(hashCode() % 255, 2);
    }

    /**
     * Returns null both when the node has no children and when no child exists for c.
     */
    public Node next(Character c) {
        if (followUps == null) {
            return null;
        }
        return followUps.get(c);
    }
}
