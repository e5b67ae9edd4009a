/*
 * Keeps a bounded list of console lines and paints them as selectable text, with error lines in
 * red. Bytes written to a ConsoleStream are decoded and passed to append. append joins them with
 * the pending partial line of their stream and gives each finished line to addLine, which stores
 * it and notifies ConsoleListeners. Painting reads the list under the component's monitor, and
 * addLine, removeExtraLines and clear write it under that monitor; a 500 ms timer revalidates and
 * scrolls after new lines. A selection is the anchor and cursor pair, each with x a character
 * index and y a row index.
 */
package org.jallerex.utils.misc.console;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.jallerex.utils.io.ByteBuilder;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.BooleanGauge;
import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.RuntimeUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.MySwingUtils;

public class StreamEchoComponent extends JComponent implements Scrollable {
    public static class Line {
        String text;
        boolean error;
        public Line(String text, boolean error) {
            this.text = text;
            this.error = error;
        }
    }
    /**
     * Trimming to this count is lazy: removeExtraLines runs from addLine while hidden and after
     * each paint while showing.
     */
    private int lineLimit = 5000;
    private LinkedList<Line> lines = new LinkedList<Line>();
    /**
     * Measured once here from an offscreen graphics; row positions, row height and tab size all
     * derive from it.
     */
    private int charHeight;
    private int ascent;
    /**
     * anchor is where a drag began and cursor where it is now; either may come first, so selStart
     * and selEnd order them.
     */
    protected Point anchor;
    protected Point cursor;
    private Font font;
    private Color selBack = UIManager.getColor("TextPane.selectionBackground");
    private Color selFore = UIManager.getColor("TextPane.selectionForeground");
    public StreamEchoComponent() {
        // The echo file is opened before anything else, so it is ready for the first line.
        initEchoFile();
        timer.setRepeats(false);
        font = UIManager.getFont("TextPane.font");
        setFont(font);
        setOpaque(true);
        setFocusable(true);
        setBorder(new EmptyBorder(3, 3, 3, 3));
        Graphics g = MySwingUtils.createCompatibleGraphics();
        FontMetrics f = g.getFontMetrics(font);
        ascent = f.getAscent();
        charHeight = f.getAscent() + f.getDescent() + f.getLeading();
        addMouseListener(new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                // The key listener below hears the copy and select-all keys only with the focus.
                requestFocusInWindow();
                // The rows of the old selection are repainted before it is replaced by an empty
                // selection at the click point.
                repaintSelection();
                anchor = findPosition(e.getPoint());
                cursor = anchor;
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override public void mouseDragged(MouseEvent e) {
                repaintSelection();
                cursor = findPosition(e.getPoint());
                repaintSelection();
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) {
                // Ctrl+Insert copies the selection and Ctrl+A selects everything.
                if(e.getKeyCode() == KeyEvent.VK_INSERT && e.isControlDown())
                    putSelectionToClipboard();
                else if(e.getKeyCode() == KeyEvent.VK_A && e.isControlDown())
                    selectAll();
            }
        });
    }
    protected void selectAll() {
        cursor = new Point(0, 0);
        // The anchor sits one row past the last line at column 0, so the whole last line is
        // covered and a copy ends with one line break after it.
        anchor = new Point(0, lines.size());
        repaint();
    }

    synchronized void removeExtraLines() {
        if(lines.size() > lineLimit) {
            // Example: with the limit 5000 and 5003 lines, three are dropped and a selection point
            // on row 10 moves to row 7.
            int removed = lines.size() - lineLimit;
            while(lines.size() > lineLimit)
                lines.removeFirst();
            // The selection moves up with its lines; a point on a dropped line goes to the start.
            anchor = moveUp(anchor, removed);
            cursor = moveUp(cursor, removed);
            // While visible, the timer revalidates so the shorter preferred height is picked up.
            if(isShowing())
                timer.start();
            return;
        }
    }

    private static Point moveUp(Point point, int rows) {
        if(point == null)
            return null;
        // Points below the cut keep their column; a point whose row was dropped collapses to (0,
        // 0).
        return point.y < rows ? new Point(0, 0) : new Point(point.x, point.y - rows);
    }

    protected void putSelectionToClipboard() {
        String selectedText = getSelectionAsText();
        if(selectedText != null) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(selectedText), null);
        }
    }
    private String getSelectionAsText() {
        if(selStart() == null)
            return null;
        Point selStart = selStart();
        Point selEnd = selEnd();
        StringBuilder b = new StringBuilder();
        for(int i = selStart.y; i <= selEnd.y; i++) {
            if(i < lines.size()) {
                Line line = lines.get(i);
                int from = (i == selStart.y ? selStart.x : 0);
                int to = (i == selEnd.y ? selEnd.x : line.text.length());
                b.append(line.text.substring(from, to));
            }
            // Rows are joined with the platform line separator; none follows the last selected
            // row.
            if(i != selEnd.y)
                b.append(StringUtils.getSystemEol());
        }
        return b.toString();
    }
    protected void repaintSelection() {
        if(cursor == null || anchor == null)
            return;
        // Repaints full-width rows from the first to the last selected row; callers do this before
        // and after moving the cursor, so both old and new extents get redrawn.
        repaint(0, selStart().y * charHeight, getWidth(),
                (selEnd().y - selStart().y + 1) * charHeight);
    }
    private Point selStart() {
        if(cursor == null || anchor == null)
            return null;
        return isBefore(cursor, anchor) ? cursor : anchor;
    }
    private Point selEnd() {
        if(cursor == null || anchor == null)
            return null;
        return isBefore(cursor, anchor) ? anchor : cursor;
    }
    public boolean isBefore(Point c1, Point c2) {
        // Orders points row first, then column; equal points are not before each other, so
        // selStart and selEnd then both return the anchor.
        if(c1.y < c2.y)
            return true;
        if(c1.y > c2.y)
            return false;
        if(c1.x < c2.x)
            return true;
        return false;
    }
    /**
     * Returns null when there are no lines. A y above the first row counts as the first row, and a
     * y below the last row maps to (0, lines.size()).
     * Otherwise the character boundary nearest the pixel x is chosen; on equal distances the later
     * boundary wins because put overwrites the key. A line made only of tabs splits into no tokens
     * and also yields null.
     */
    protected Point findPosition(Point point) {
        if(lines.isEmpty())
            return null;
        // Rows are charHeight pixels tall from y=0; dividing and clamping gives a row in
        // 0..lines.size().
        int y = Math.max(0, Math.min(
                point.y / charHeight,
                lines.size()));
        if(y == lines.size())
            return new Point(0, lines.size());
        Graphics g = getGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        String text = lines.get(y).text;
        TreeMap<Integer, Integer> distances = new TreeMap<Integer, Integer>();
        int base = 0;
        int x = 0;
        BooleanGauge first = new BooleanGauge(true);
        // Tokens are the pieces between tabs, and x moves to a tab stop from MathUtils.modCeil, as
        // in drawString, so clicks line up with painted text.
        for(String token : text.split("\t")) {
            if(!first.reset())
                    x = MathUtils.modCeil(x + 1, getTabSize());
            for(int i = 0; i < token.length(); i++) {
                // Each character boundary is stored keyed by its pixel distance from the click, so
                // firstKey() gives the nearest one. Example: characters 6 px wide and a click at
                // x=10 give distances 10, 4 and 2 for boundaries 0, 6 and 12, which selects index
                // 2.
                distances.put(Math.abs(x - point.x), i + base);
                Rectangle2D bounds = fm.getStringBounds(token.substring(i, i + 1), g);
                x += MathUtils.round(bounds.getWidth());
            }
            distances.put(Math.abs(x - point.x), token.length() + base);
            // The extra 1 counts the tab character itself, so indexes stay valid in the original
            // line text.
            base += token.length() + 1;
        }
        Point pos = !distances.isEmpty() ?
                new Point(distances.get(distances.firstKey()), y) :
                null;
        return pos;
    }
    @Override protected void paintComponent(Graphics g1) {
        Graphics2D g = (Graphics2D)g1;
        MySwingUtils.setTextAntialiasing(g, true);
        g.setColor(Color.WHITE);
        // Only the clipped area is cleared to white, and only the rows it touches are drawn.
        Rectangle clip = g.getClipBounds();
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        Color c = UIManager.getColor("TextPane.foreground");
        FontMetrics fm = g.getFontMetrics(font);
        // The selection is read before the monitor is taken; the rows are read under it.
        Point selStart = selStart();
        Point selEnd = selEnd();
        synchronized(this) {
        // Example: with charHeight 16, a clip at y=40 and height 50 covers rows 2 to (40+50+15)/16
        // = 6, both capped at the last row.
        int startLine = Math.min(clip.y / charHeight, lines.size() - 1);
        int endline = Math.min((clip.y + clip.height + charHeight - 1) / charHeight, lines.size() - 1);
        if(!lines.isEmpty()) {
        // One iterator from the first row avoids an indexed walk of the linked list for every row.
        ListIterator<Line> it = lines.listIterator(startLine);
        Line line;
        int y = startLine * charHeight;
        for(int i = startLine; i <= endline; i++) {
            line = it.next();
            Color color = line.error ? Color.RED : c;
            if(selStart == null)
                paintOutside(g, fm, y, line.text, color);
            else if(i == selStart.y) {
                if(i == selEnd.y)
                    paintSingleLineSel(g, fm, selStart.x, selEnd.x, y, line.text, color);
                else
                    paintStart(g, fm, selStart.x, y, line.text, color);
            } else if(i == selEnd.y)
                paintEnd(g, fm, selEnd.x, y, line.text, color);
            else if(selStart.y < i && i < selEnd.y)
                paintInside(g, fm, y, line.text, color);
            else
                paintOutside(g, fm, y, line.text, color);
            y += charHeight;
        }
        }
        }
        // While showing, trimming happens here, after drawing.
        removeExtraLines();
    }
    private void paintSingleLineSel(Graphics2D g, FontMetrics fm, int i1, int i2, int y, String text, Color color) {
        g.setColor(color);
        int x1 = drawString(g, fm, text.substring(0, i1), 0, y + ascent);
        g.setColor(selFore);
        // The selected part is first measured without drawing, giving its right edge x2 for the
        // highlight; it is then drawn on top of the filled background.
        int x2 = drawString(g, fm, text.substring(i1, i2), x1, y + ascent, false);
        g.setColor(selBack);
        g.fill(new org.jallerex.utils.geom.geom2d.Rectangle(x1, y, x2 - x1, charHeight).toAwt());
        g.setColor(selFore);
        drawString(g, fm, text.substring(i1, i2), x1, y + ascent);
        g.setColor(color);
        drawString(g, fm, text.substring(i2), x2, y + ascent);
    }
    private void paintStart(Graphics2D g, FontMetrics fm, int i, int y, String text, Color color) {
        int x1 = drawString(g, fm, text.substring(0, i), 0, 0, false);
        // The highlight runs half a row height past the end of the text, which shows that the line
        // break is part of the selection.
        int x2 = drawString(g, fm, text.substring(i), x1, 0, false) + charHeight / 2;
        g.setColor(selBack);
        g.fill(new org.jallerex.utils.geom.geom2d.Rectangle(x1, y, x2 - x1, charHeight).toAwt());
        g.setColor(color);
        drawString(g, fm, text.substring(0, i), 0, y + ascent);
        g.setColor(selFore);
        drawString(g, fm, text.substring(i), x1, y + ascent);
    }
    private void paintEnd(Graphics2D g, FontMetrics fm, int i, int y, String text, Color color) {
        int x1 = drawString(g, fm, text.substring(0, i), 0, i, false);
        g.setColor(selBack);
        g.fill(new org.jallerex.utils.geom.geom2d.Rectangle(0.0, y, x1, charHeight).toAwt());
        g.setColor(selFore);
        drawString(g, fm, text.substring(0, i), 0, y + ascent);
        g.setColor(color);
        drawString(g, fm, text.substring(i), x1, y + ascent);
    }
    private void paintInside(Graphics2D g, FontMetrics fm, int y, String text, Color color) {
        // As in paintStart, the highlight extends half a row height past the text so the selected
        // line break is visible.
        int x = drawString(g, fm, text, 0, y + ascent, false) + charHeight / 2;
        g.setColor(selBack);
        g.fill(new org.jallerex.utils.geom.geom2d.Rectangle(0.0, y, x, charHeight).toAwt());
        g.setColor(selFore);
        drawString(g, fm, text, 0, y + ascent);
    }
    private void paintOutside(Graphics2D g, FontMetrics fm, int y, String text, Color color) {
        g.setColor(color);
        drawString(g, fm, text, 0, y + ascent);
    }
    private int drawString(Graphics2D g, FontMetrics fm, String text, int x, int y) {
        return drawString(g, fm, text, x, y, true);
    }
    private int drawString(Graphics2D g, FontMetrics fm, String text, int x, int y,
            boolean draw) {
        // The -1 limit keeps trailing empty tokens, so a line ending in tabs still advances x to
        // each tab stop. The returned x is where drawing would continue, and callers use it as the
        // next start or as a highlight edge.
        String[] tokens = text.split("\t", -1);
        BooleanGauge first = new BooleanGauge(true);
        for(String token : tokens) {
            if(!first.reset())
                x = MathUtils.modCeil(x + 1, getTabSize());
            if(draw)
                g.drawString(token, x, y);
            x += MathUtils.round(fm.getStringBounds(token, g).getWidth());
        }
        return x;
    }
    private int getTabSize() {
        // Example: with charHeight 16 the tab stops step by 32 pixels.
        return 2 * charHeight;
    }
    @Override public Dimension getPreferredSize() {
        // Height follows the line count, so the scroll pane grows with the output; the width
        // matters little because the component tracks the viewport width.
        return new Dimension(800, charHeight * lines.size());
    }
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(300, 200);
    }
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
            int direction) {
        return charHeight;
    }
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
            int direction) {
        return charHeight;
    }
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
    void scrollToBottom() {
        // Asks the enclosing scroll pane to reveal the last pixel row of the list.
        scrollRectToVisible(new Rectangle(0, charHeight * lines.size() - 1, 1, 1));
    }
    /**
     * Each of the process's two output streams is pumped on its own named thread through a new
     * ConsoleStream. The error one is flagged so its lines show red, and a copy failure is printed
     * to System.err.
     */
    public void attachProcess(String name, final Process p) {
        new Thread(name + ": out") {
            public void run() {
                ConsoleStream out = new ConsoleStream(false);
                try {
                    IOUtils.copyStream(out, p.getInputStream());
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        new Thread(name + ": err") {
            public void run() {
                ConsoleStream out = new ConsoleStream(true);
                try {
                    IOUtils.copyStream(out, p.getErrorStream());
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Each write decodes everything buffered and appends it right away; only a pending lead byte
     * of a two-byte sequence carries over to the next write, in this stream's own buffer2.
     */
    public class ConsoleStream extends OutputStream {
        private boolean error;
        /**
         * Holds only the bytes of the current write; decode empties it each time.
         */
        private ByteBuilder builder = new ByteBuilder();
        /**
         * Holds at most one byte: a two-byte lead that waits for the byte after it.
         */
        private ByteBuilder buffer2 = new ByteBuilder();
        private CharsetDecoder decoder = StringUtils.UTF8.newDecoder();
        public ConsoleStream(boolean error) {
            this.error = error;
        }
        /**
         * Writes lock each stream instance, so two threads printing to the same stream never run
         * one decode at the same time.
         */
        @Override public synchronized void write(int b) throws IOException {
            builder.append((byte)b);
            decode();
        }
        @Override public synchronized void write(byte[] b, int off, int len)
                throws IOException {
            builder.append(b, off, len);
            decode();
        }
        private void decode() {
            StringBuilder str = new StringBuilder();
            for(int i = 0; i < builder.getLength(); i++)
                processByte(str, builder.get(i) & 0xff);
            append(str.toString(), error);
            builder.clear();
        }
        private void processByte(StringBuilder str, int b) {
            if(buffer2.getLength() == 1) {
                // The lead gives the high five bits and this byte the low six. Example: 0xC3 then
                // 0xA9 give (0x03 << 6) + 0x29 = 233, which is U+00E9.
                char c = (char)(((buffer2.get(0) & 0x1f) << 6) + (b & 0x3f));
                str.append(c);
                buffer2.clear();
            } else if(b < 0x80)
                str.append((char)b);
            else if((b & 0xe0) == 0xc0) {
                // A byte of the form 110xxxxx starts a two-byte UTF-8 sequence and waits in
                // buffer2.
                buffer2.appendByte(b);
            } else {
                // Every other byte from 0x80 up, including three- and four-byte leads and
                // continuation bytes with no lead, appears as '?' followed by HexEncoder's text
                // for it.
                str.append("?" + HexEncoder.toHex((byte)b));
            }
        }
    }
    private ByteBuilder buffer3 = new ByteBuilder();
    private StringBuilder outLine = new StringBuilder();
    private StringBuilder errLine = new StringBuilder();
    private PrintWriter echo;
    public void append(String text, boolean error) {
        if(echo != null)
            try {
                // Each chunk goes to the echo file as its own println, and a failure there never
                // reaches the writer.
                echo.println(text);
            } catch(Throwable e) { }
        // Standard and error output keep separate pending lines, so interleaved writes to the two
        // streams do not splice into one line.
        StringBuilder builder = error ? errLine : outLine;
        // The -1 limit keeps a trailing empty piece. Example: with "ab" pending, "c\nde" emits the
        // line "abc" and leaves "de" pending, while "x\n" emits the pending text plus "x" and
        // leaves nothing pending.
        String[] textLines = text.split("\n|\r\n", -1);
        if(textLines.length == 0)
            return;
        builder.append(textLines[0]);
        if(textLines.length > 1) {
            addLine(new Line(builder.toString(), error));
            for(int i = 1; i < textLines.length - 1; i++)
                addLine(new Line(textLines[i], error));
            builder.setLength(0);
            builder.append(textLines[textLines.length - 1]);
        }
    }
    private void initEchoFile() {
        // If opening fails with an IOException, echo stays null and append skips the file.
        try {
            // The property names the echo file: "none" turns echoing off, and no value selects a
            // file .console in a date-token directory under the user's home.
            String echoName = RuntimeUtils.getProperty("org.jallerex.utils.consoleEcho");
            if("none".equals(echoName))
                return;
            if(echoName == null)
                echoName = IOUtils.getUserHome() + "/jallerex/var/" +
                        StringUtils.createTokenByDate() + "/.console";
            File parent = new File(echoName).getParentFile();
            // a bare file name has no parent directory to create
            if(parent != null)
                parent.mkdirs();
            if(echoName != null)
                echo = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(
                        new FileOutputStream(echoName)),
                        StringUtils.UTF8));
            // The writer is buffered, so closing it at JVM exit flushes the end of the log.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    echo.close();
                }
            });
        }
        catch(IOException e1) {
        }
    }
    /**
     * Listeners are called from addLine on the writing thread while it holds the component's
     * monitor. A listener added twice is called twice, and remove drops one occurrence.
     */
    private ArrayList<ConsoleListener> listeners =
        new ArrayList<ConsoleListener>();
    public void addConsoleListener(ConsoleListener listener) {
        listeners.add(listener);
    }
    public void removeConsoleListener(ConsoleListener listener) {
        listeners.remove(listener);
    }
    private void fireMessageAdded(String text, boolean error) {
        for(ConsoleListener listener : listeners)
            listener.messageAdded(text, error);
    }
    private synchronized void addLine(Line line) {
        lines.add(line);
        fireMessageAdded(line.text, line.error);
        // While visible, revalidation and scrolling are left to the timer on the event thread, and
        // trimming to the next paint; while hidden, trimming happens at once.
        if(isShowing())
            timer.start();
        else
            removeExtraLines();
    }
    /**
     * One-shot after 500 ms: refreshes the preferred size and keeps the newest line in view.
     */
    private Timer timer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            revalidate();
            scrollToBottom();
        }
    });

    /**
     * Takes the lock that writers use, and drops the selection along with the lines.
     */
    public synchronized void clear() {
        lines.clear();
        anchor = cursor = null;
        // Revalidation lets the scroll pane shrink to the now empty list.
        revalidate();
    }

    public void setLineLimit(int lineLimit) {
        // The new limit applies at the next trim, from addLine or paintComponent.
        this.lineLimit = lineLimit;
    }
}
