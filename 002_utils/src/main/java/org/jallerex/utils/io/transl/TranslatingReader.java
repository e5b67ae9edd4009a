package org.jallerex.utils.io.transl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;

/**
 * Reader that swaps each key of replacements for its replacement while reading. buffer holds
 * characters ready to return. nodePath holds matched characters not yet decided.
 */
public class TranslatingReader extends Reader {

    Node currentNode;

    LinkedList<Character> buffer = new LinkedList<>();

    LinkedList<Character> nodePath = new LinkedList<>();

    private Reader innerReader;

    private Replacements replacements;

    public TranslatingReader(Reader reader, Replacements replacements) {
        this.innerReader = reader;
        this.replacements = replacements;
        currentNode = replacements.getRoot();
    }

    @Override
    public void close() throws IOException {
        innerReader.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int pos = 0;
        int c;
        // Returns -1 only when no character was copied, so a short final chunk is still returned.
        while (pos < len && (c = read()) != -1) {
            cbuf[off + pos++] = (char) c;
        }
        return pos > 0 || len == 0 ? pos : -1;
    }

    @Override
    public int read() throws IOException {
        while (buffer.isEmpty()) {
            int c = innerReader.read();
            if (c == -1) { // signaling end of file
                // An unfinished partial match is emitted, keys lying inside it replaced, and later
                // calls drain what is left in the buffer.
                flushPath();
                return fromBuffer();
            }
            Character ch = (char) c;
            while (!forward(ch)) {
                if (currentNode.isRoot()) { // no more moves and initial state
                    // c is returned directly only when nothing queued comes before it.
                    if (buffer.isEmpty()) {
                        return c;
                    } else {
                        buffer.addLast(ch);
                        return fromBuffer();
                    }
                } else {
                    backward();
                } // non initial state: copy from node to buffer; set curr to fail
            }
        }
        return fromBuffer();
    }

    private void backward() throws IOException {
        Node failNode = currentNode.getFail();
        // The fail node matches a suffix of the path, so only the leading characters are released.
        // For example, path "abc" at depth 3 with a fail node at depth 1 releases "ab" and keeps
        // "c".
        int length = currentNode.getDepth() - failNode.getDepth();
        // A key may lie in the released characters, so they are matched again: "abc" with keys
        // "abcd" and "b" gives "a" and the replacement of "b". The first character is matched
        // again only if a key starts there, else it goes out as it is, so that a path failing to
        // the root is never matched again whole, which would not end.
        StringBuilder released = new StringBuilder();
        int start = 1;
        for (int i = 0; i < length; i++) {
            released.append(nodePath.removeFirst());
            if (replacements.getReplacement(released.toString()) != null) {
                start = 0;
            }
        }
        if (start == 1) {
            buffer.addLast(released.charAt(0));
        }
        Reader again = new TranslatingReader(new StringReader(released.substring(start)), replacements);
        for (int c; (c = again.read()) != -1;) {
            buffer.addLast((char) c);
        }
        currentNode = failNode;
        // the fail node may itself end a key
        if (currentNode.isTerminal()) {
            replace();
        }
    }

    private boolean forward(Character ch) {
        Node nextNode = currentNode.next(ch);
        if (nextNode == null) {
            return false;
        }
        currentNode = nextNode;
        nodePath.addLast(ch);
        // The first terminal reached wins. The whole path is the key, and matching restarts at the
        // root.
        if (currentNode.isTerminal()) {
            replace();
        }

        return true;
    }

    private void replace() {
        StringBuffer key = new StringBuffer();
        while (!nodePath.isEmpty()) {
            key.append(nodePath.removeFirst());
        }
        String replacement = replacements.getReplacement(key.toString());
        for (int i = 0; i < replacement.length(); i++) {
            this.buffer.addLast(new Character(replacement.charAt(i)));
        }
        currentNode = replacements.getRoot();
    }

    private void flushPath() throws IOException {
        // falling back releases the path; backward replaces the keys lying in what it releases
        // and a key ending at a fail node
        while (!currentNode.isRoot()) {
            backward();
        }
    }

    private int fromBuffer() {
        return buffer.isEmpty() ? -1 : buffer.removeFirst();
    }
}
