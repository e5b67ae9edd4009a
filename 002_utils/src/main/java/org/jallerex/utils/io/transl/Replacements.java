package org.jallerex.utils.io.transl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The keys to replace and their replacements, with the trie of the keys that TranslatingReader
 * walks. The root's fail link stays null; every other node gets the longest proper suffix of its
 * path that is also in the trie.
 */
public class Replacements {
    private Node root = new Node();

    private Map<String, String> replacements = new HashMap<>();

    /**
     * @param keyReplacementPairs key, replacement, key, replacement, ...
     */
    public Replacements(String... keyReplacementPairs) {
        if ((keyReplacementPairs.length & 1) == 1) {
            throw new IllegalArgumentException("even number expected");
        }
        for (int i = 0; i < keyReplacementPairs.length; i += 2) {
            add(keyReplacementPairs[i], keyReplacementPairs[i + 1]);
        }
        computeFails();
    }

    public Replacements(Map<String, String> replacements) {
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
        computeFails();
    }

    private void add(String key, String replacement) {
        if (key.length() == 0) {
            throw new IllegalArgumentException("empty key");
        }
        replacements.put(key, replacement);
        Node node = root;
        for (int i = 0; i < key.length(); i++) {
            Character c = key.charAt(i);
            Node next = node.next(c);
            boolean terminal = i == key.length() - 1;
            if (next == null || (terminal && !next.isTerminal())) {
                Node created = new Node(i + 1, terminal);
                if (next != null && next.getFollowUps(false) != null) {
                    created.getFollowUps(true).putAll(next.getFollowUps(false));
                }
                node.getFollowUps(true).put(c, created);
                next = created;
            }
            node = next;
        }
    }

    /**
     * Breadth first, so each parent has its fail link before its children.
     */
    private void computeFails() {
        LinkedList<Node> queue = new LinkedList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Node parent = queue.removeFirst();
            if (parent.getFollowUps(false) == null) {
                continue;
            }
            for (Map.Entry<Character, Node> entry : parent.getFollowUps(false).entrySet()) {
                entry.getValue().computeFail(parent, entry.getKey());
                queue.addLast(entry.getValue());
            }
        }
    }

    public Node getRoot() {
        return root;
    }

    public String getReplacement(String key) {
        return replacements.get(key);
    }
}
