package org.jallerex.utils.lang;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.AccessControlException;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.SignatureSkipStream;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds string options in a key-sorted map, loaded from an XML file at construction and written
 * back on save. The static accessors act on the most recently constructed instance. Before any
 * instance exists, puts and removes are dropped and gets return null.
 */
public class OptionsCache {
    public static class Error extends RuntimeException {
        public Error(Exception e) {
            super(e);
        }
    }

    private TreeMap<String, String> values = new TreeMap<String, String>();
    private static OptionsCache instance;
    protected String fileName;
    private boolean shutdownRegistered; // false if the shutdown hook could not
    // be registered for lack of permission

    public OptionsCache(String fileName) {
        this(fileName, true);
    }

    public OptionsCache(String fileName, boolean registerShutdown) {
        try {
            this.fileName = fileName;
            if (fileName != null) {
                IOUtils.mkdirs(fileName);
            }
            // With a null fileName, fileExists builds new File(null), which throws
            // NullPointerException. That is caught below, so the cache starts empty unless a
            // subclass overrides fileExists.
            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when loading failed, so the cache then starts with whatever was read before the
        // failure. A later constructor replaces the instance that the static methods use.
        instance = this;
        if (registerShutdown) {
            try {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        shutDown();
                    }
                });
                // Only reached when addShutdownHook did not throw, so the flag reports real
                // registration.
                shutdownRegistered = true;
            } catch (AccessControlException e) {
                // ignore, no permission
            }
        }
    }

    public static boolean isShutdownRegistered() {
        // Throws NullPointerException if no OptionsCache has been constructed yet.
        return instance.shutdownRegistered;
    }

    private void load() throws ParserConfigurationException,
            FactoryConfigurationError, SAXException, IOException {
        if (fileExists()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // no external entities are resolved from the options file
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            SAXParser parser = factory.newSAXParser();

            InputStream stream = null;
            try {
                stream = getInputStream();
                // The file is always decoded as UTF-8, matching the charset used by save, after
                // passing through SignatureSkipStream.
                parser.parse(new InputSource(new InputStreamReader(
                        new SignatureSkipStream(stream), StringUtils.UTF8)),
                        new Handler());
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }

    /**
     * Gates load. When this returns false nothing is parsed and the cache starts empty. Subclasses
     * may override it together with getInputStream and getOutputStream.
     */
    protected boolean fileExists() {
        return (new File(fileName)).isFile();
    }

    protected InputStream getInputStream() throws IOException {
        return new FileInputStream(fileName);
    }

    private class Handler extends DefaultHandler {
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
            if (qName.equals("option")) {
                String key = attributes.getValue("key");
                String value = attributes.getValue("value");
                // An option lacking either attribute is ignored. If a key appears twice in the
                // file, the later value wins.
                if (key != null && value != null) {
                    values.put(key, value);
                }
            }
        }
    }

    /**
     * Not to be called by the client
     */
    public synchronized void shutDown() {
        try {
            synchronized (OptionsCache.class) {
                save();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not to be called by the client
     */
    public static synchronized void shutDownLast() {
        try {
            // Saves only the current static instance. Throws NullPointerException if none exists.
            instance.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save() throws IOException {
        XmlWriter writer = null;
        try {
            // Rewrites the whole target from the map, in ascending key order because values is a
            // TreeMap. Keys removed from the map disappear from the file.
            writer = new XmlWriter(new PrintWriter(new OutputStreamWriter(
                    getOutputStream(), Charset.forName("UTF-8"))));
            writer.writeStartElement("options");
            for (Map.Entry<String, String> entry : values.entrySet()) {
                writer.writeStartElement("option");
                writer.writeAttributeString("key", entry.getKey());
                writer.writeAttributeString("value", entry.getValue());
                writer.writeEndElement("option");
            }
            writer.writeEndElement("options");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    protected OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(fileName);
    }

    /**
     * A null value removes the key instead of storing the text "null".
     */
    public static void put(String key, Object value) {
        if (value == null) {
            OptionsCache.remove(key);
        } else {
            OptionsCache.put(key, value.toString());
        }
    }

    public static synchronized void put(String key, String value) {
        if (instance != null) {
            if (value == null) {
                instance.values.remove(key);
            } else {
                instance.values.put(key, value);
            }
        }
    }

    public static void put(Class type, String key, String value) {
        // Class-scoped keys are the class name, a dot and the key. For example, key "size" under a
        // class named a.b.Main becomes "a.b.Main.size".
        OptionsCache.put(type.getName() + "." + key, value);
    }

    public static void put(Class type, String key, Object value) {
        OptionsCache.put(type.getName() + "." + key, value != null ? value
                .toString() : null);
    }

    public static synchronized void remove(String key) {
        if (instance != null) {
            instance.values.remove(key);
        }
    }

    public static void remove(Class type, String key) {
        OptionsCache.remove(type.getName() + "." + key);
    }

    public static synchronized String get(String key) {
        return instance != null ? (String) instance.values.get(key) : null;
    }

    public static String get(Class type, String key) {
        return OptionsCache.get(type.getName() + "." + key);
    }

    public static synchronized String get(String key, String def) {
        if (instance == null) {
            // Without an instance this returns null, not def.
            return null;
        }
        String value = (String) instance.values.get(key);
        if (value != null) {
            return value;
        }
        return def;
    }

    public static String get(Class type, String key, String def) {
        return OptionsCache.get(type.getName() + "." + key, def);
    }

    public static int getInt(Class type, String key, int def) {
        String value = OptionsCache.get(type, key);
        try {
            // A stored value that is not a valid int, such as "12px", yields def rather than an
            // exception.
            return value != null ? Integer.parseInt(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getDouble(Class type, String key, double def) {
        String value = OptionsCache.get(type, key);
        try {
            return value != null ? Double.parseDouble(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        String value = OptionsCache.get(key);
        try {
            return value != null ? Integer.parseInt(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBool(Class type, String key, boolean def) {
        String value = OptionsCache.get(type, key);
        // Only the exact text "true" reads as true. "TRUE", "yes" or any other stored text reads
        // as false. Only a missing key gives def.
        return value != null ? "true".equals(value) : def;
    }

    /*
     * Helpers for common types
     */

    public static <T extends Enum> T getEnum(Class type, String key,
            Class<T> eType, T def) {
        String value = OptionsCache.get(type, key);
        try {
            // Enum.valueOf is case-sensitive, so a stored name that differs in case or no longer
            // exists yields def.
            return value != null ? (T) Enum.valueOf(eType, value) : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    // /
    // / User interaction helpers
    // /

    /**
     * Same as the other askForValue, with the key derived from the title
     * 
     * @param frame
     * @param type
     * @param title
     * @param msg
     * @param def
     * @return
     */
    public static String askForValue(Component frame, Class type, String title,
            String msg, String def) {
        return OptionsCache.askForValue(frame, type, createKey(title), title,
                msg, def);
    }

    /**
     * Asks for and returns an input value. If value is read, writes it to
     * OptionsCache. If 'cancel' was pressed, returns null
     * 
     * @param frame
     * @param type
     * @param key
     * @param title
     * @param msg
     * @param def
     * @return
     */
    public static String askForValue(Component frame, Class type, String key,
            String title, String msg, String def) {
        // A stored value takes precedence over def as the text pre-filled in the dialog.
        String value = OptionsCache.get(type, key, def);
        if (value != null) {
            def = value;
        }
        if (title == null) {
            title = "Question";
        }
        String s = (String) JOptionPane.showInputDialog(frame, msg, title,
                JOptionPane.QUESTION_MESSAGE, null/* icon */, null/*
                                                                 * selectionValues
                                                                 */, def
        /* selectedValue */);
        if (s != null) {
            // Any confirmed input is stored, including an empty string. Cancel leaves the stored
            // value unchanged.
            OptionsCache.put(type, key, s);
            return s;
        }
        return null;
    }

    private static String createKey(String title) {
        return StringUtils.convertToCase_xX(title);
    }

    // /
    // / sizes, locations
    // /

    public static boolean isReady() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    /**
     * Tries to save it into (classOf comp).size
     * 
     * @param comp
     */
    public static void saveSize(Component comp) {
        saveSize(comp, comp.getClass(), "size");
    }

    /**
     * Tries to save comp's size into clazz.size
     * 
     * @param comp
     * @param clazz
     */
    public static void saveSize(Component comp, Class clazz) {
        saveSize(comp, clazz, "size");
    }

    /**
     * Stores comp's size in OptionsCache under clazz.key. If comp's parent is a
     * JViewPort and this viewpoint's parent is a JScrollPane, then it is
     * assumed that the real control was comp's' JScrollPane, so its its real
     * size is stored.
     */
    public static void saveSize(Component comp, Class clazz, String key) {
        saveSize(comp, clazz.getName() + "." + key);
    }

    /**
     * Stores comp's size in OptionsCache under 'key'. If comp's parent is a
     * JViewPort and this viewpoint's parent is a JScrollPane, then it is
     * assumed that the real control was comp's' JScrollPane, so its its real
     * size is stored.
     * 
     * @param comp
     * @param key
     */
    public static void saveSize(Component comp, String key) {
        // If comp sits in a scroll pane's viewport (comp, then viewport, then JScrollPane), the
        // scroll pane's size is saved. restoreSize unwraps the same way, so both methods act on
        // the same component.
        if (comp.getParent() != null
                && comp.getParent().getParent() instanceof JScrollPane) {
            comp = comp.getParent().getParent();
        }
        put(key, toString(comp.getSize()));
    }

    public static String toString(Rectangle rect) {
        return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    }

    public static String toString(Dimension size) {
        return size.width + "," + size.height;
    }

    public static String toString(Point point) {
        return point.x + "," + point.y;
    }

    /**
     * Gets clazz.size from OptionsCache; if found, trys to apply it to comp. If
     * the comp is a dialog or window, then comp#setsize(). Otherwise
     * comp#setPreferredSize()
     * 
     * @param comp
     * @return true if clazz.size found, false otherwise
     */
    public static boolean restoreSize(Component comp) {
        return restoreSize(comp, comp.getClass(), "size", null);
    }

    /**
     * Gets clazz.size from OptionsCache; if not found, then takes def. Trys to
     * apply found size to comp. If the comp is a dialog or window, then
     * comp#setsize(). Otherwise comp#setPreferredSize()
     * 
     * @param comp
     * @param def
     * @return
     */
    public static boolean restoreSize(Component comp, Dimension def) {
        return restoreSize(comp, comp.getClass(), "size", def);
    }

    /**
     * Gets clazz.key from OptionsCache; if not found, then takes def. Trys to
     * apply found size to comp. If the comp is a dialog or window, then
     * comp#setsize(). Otherwise comp#setPreferredSize()
     */
    public static boolean restoreSize(Component comp, Class clazz, String key,
            Dimension def) {
        return restoreSize(comp, clazz.getName() + "." + key, def);
    }

    /**
     * Gets clazz.size from OptionsCache; if not found, then takes def. Trys to
     * apply found size to comp. If the comp is a dialog or window, then
     * comp#setsize(). Otherwise comp#setPreferredSize()
     */
    public static boolean restoreSize(Component comp, Class clazz,
            Dimension def) {
        return restoreSize(comp, clazz.getName() + ".size", def);
    }

    /**
     * Gets clazz.key from OptionsCache; if found, trys to apply it to comp. If
     * the comp is a dialog or window, then comp#setsize(). Otherwise
     * comp#setPreferredSize()
     */
    public static boolean restoreSize(Component comp, Class clazz, String key) {
        return restoreSize(comp, clazz.getName() + "." + key, null);
    }

    /**
     * Gets 'key' from OptionsCache; if not found, then tries to use 'def'. If
     * the height is 0 and comp is within a split, tries to collapse comp's side
     * of the split. Otherwise trys to apply found size to comp. If the comp is
     * a dialog or window, then comp#setsize(). Otherwise
     * comp#setPreferredSize()
     * 
     * @param comp
     *            -
     * @param key
     *            -
     * @param def
     */
    public static boolean restoreSize(Component comp, String key, Dimension def) {
        if (comp == null) {
            return false;
        }
        Dimension dim = parseDimension(get(key));
        if (dim == null) {
            dim = def;
        }
        // a height of 0 marks a collapsed split side
        JSplitPane spane;
        // A height of 0 first tries to collapse comp's side of the nearest split. If there is no
        // split, or the collapse fails, it falls through and the zero-height size is applied like
        // any other.
        if (dim != null && dim.height == 0
                && (spane = MySwingUtils.getAncestorOfClass(comp,
                        JSplitPane.class)) != null
                && collapseSplit(spane, comp)) {
            return true;
        }
        // Same scroll-pane unwrapping as saveSize, so a saved size goes back onto the component it
        // was taken from.
        if (comp.getParent() != null
                && comp.getParent().getParent() instanceof JScrollPane) {
            comp = comp.getParent().getParent();
        }
        if (dim != null) {
            // Windows and internal frames are resized at once. Other components only get a
            // preferred size, which takes effect when their container next lays out.
            if (comp instanceof Window || comp instanceof JInternalFrame) {
                comp.setSize(dim);
            } else {
                comp.setPreferredSize(dim);
            }
            return true;
        }
        return false;
    }

    private static boolean collapseSplit(JSplitPane spane, Component comp) {
        try {
            // Assumes the divider is child 2 of the split pane and is a Container. Any other
            // layout throws and is caught below, returning false.
            Container divider = (Container) spane.getComponent(2);
            // Throws IllegalArgumentException when comp is under neither side. The catch below
            // turns that into false.
            int index = getCompIndex(spane, comp);
            if (divider.getComponentCount() < 2) {
                // the divider has no one-touch buttons
                return false;
            }
            // press the divider's button matching comp's side
            JButton button = (JButton) divider.getComponent(index);
            // size is 10. The divider is placed at (0,0) for the left side or (10,10) for the
            // right, and the split is resized to 10x10 before the button is clicked.
            int size = 5 + 5;
            int loc = index == 0 ? 0 : size;
            divider.setLocation(loc, loc);
            spane.setSize(size, size);
            button.doClick();
            return true;
        } catch (Throwable th) {
            // collapsing is not essential; the divider may be laid out
            // differently than expected
            return false;
        }
    }

    private static int getCompIndex(JSplitPane spane, Component comp) {
        // isDescendingFrom is also true when comp is the side component itself.
        if (javax.swing.SwingUtilities.isDescendingFrom(comp, spane
                .getLeftComponent())) {
            return 0;
        }
        if (javax.swing.SwingUtilities.isDescendingFrom(comp, spane
                .getRightComponent())) {
            return 1;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Gets clazz.location from OptionsCache; if not found, then keeps as is.
     * Trys to apply found location to comp.
     */
    public static boolean restoreLocation(Component comp) {
        return restoreLocation(comp, comp.getClass(), "location", null);
    }

    /**
     * Gets clazz.key from OptionsCache; if not found, then takes def. Trys to
     * set found location to comp.
     */
    public static boolean restoreLocation(Component comp, Class clazz,
            String key, Point def) {
        Point loc = parsePoint(get(clazz, key));
        if (loc == null) {
            loc = def;
        }
        if (loc != null) {
            comp.setLocation(loc);
            return true;
        }
        return false;
    }

    /**
     * Gets clazz.location from OptionsCache; if not found, then (0,0). Adds
     * offset. If size does not allow to keep within parent, then sets zeros.
     * Sets clazz.location in OptionsCache. Sets to comp.
     * 
     * @param comp
     * @param parent
     */
    public static void restoreLocationStacking(Component comp, Container parent) {
        restoreLocationStacking(comp, comp.getClass(), "location", parent);
    }

    /**
     * Gets clazz.key from OptionsCache; if not found, then (0,0). Adds offset.
     * If size does not allow to keep within parent, then sets zeros. Sets
     * clazz.key in OptionsCache. Sets to comp.
     * 
     * @param comp
     * @param parent
     */
    public static void restoreLocationStacking(Component comp, Class clazz,
            String key, Container parent) {
        Point loc = parsePoint(get(clazz, key));
        if (loc == null) {
            loc = new Point(0, 0);
        }
        // Each call moves 32 pixels beyond the last stored location. For example, a stored 64,64
        // becomes 96,96. If a 300-pixel-wide comp is in a 350-pixel-wide parent, 96 + 300 > 350,
        // so x goes back to 0.
        final int OFFSET = 32;
        loc = new Point(loc.x + OFFSET, loc.y + OFFSET);
        // Each axis wraps to 0 independently, and to 0 itself rather than to OFFSET. The check
        // uses comp's current size, so it must already be sized.
        if (loc.x + comp.getWidth() > parent.getWidth()) {
            loc.x = 0;
        }
        if (loc.y + comp.getHeight() > parent.getHeight()) {
            loc.y = 0;
        }
        // The new location is stored, so the next call on the same key cascades from here.
        put(clazz, key, toString(loc));
        comp.setLocation(loc);
    }

    /**
     * Stores comp's location in OptionsCache under classOf(comp).location
     * 
     * @param comp
     */
    public static void saveLocation(Component comp) {
        saveLocation(comp, comp.getClass(), "location");
    }

    /**
     * Stores comp's location in OptionsCache under clazz.key
     * 
     * @param comp
     */
    public static void saveLocation(Component comp, Class clazz, String key) {
        put(clazz, key, toString(comp.getLocation()));
    }

    /**
     * Gets classOf(comp).bounds from OptionsCache; if found, tries to apply it
     * to comp. If comp is Window or JInternalFrame, then comp#setBounds,
     * othrlwise, tries to set location and preferredSize
     * 
     * @param comp
     * @return
     */
    public static boolean restoreBounds(Component comp) {
        return restoreBounds(comp, comp.getClass(), "bounds", null);
    }

    /**
     * Gets classOf(comp).bounds from OptionsCache; if not found, then takes
     * default. Tries to apply found/default bounds to comp.
     * If comp is Window or JInternalFrame, then comp#setBounds, othrlwise, tries to set
     * location and preferredSize
     * 
     * 
     * @param comp
     * @param def
     * @return
     */
    public static boolean restoreBounds(Component comp, Rectangle def) {
        return restoreBounds(comp, comp.getClass(), "bounds", def);
    }

    /**
     * Gets clazz.key from OptionsCache; if not found, then takes default. Tries
     * to apply found/default bounds to comp. If
     * comp is Window or JInternalFrame, then comp#setBounds, othrlwise, tries
     * to set location and preferredSize
     * 
     * @param comp
     * @param def
     * @return
     */
    public static boolean restoreBounds(Component comp, Class clazz,
            String key, Rectangle def) {
        Rectangle bounds = parseBounds(get(clazz, key));
        if (bounds == null) {
            bounds = def;
        }
        if (bounds != null) {
            if (comp instanceof Window || comp instanceof JInternalFrame) {
                comp.setBounds(bounds);
            } else {
                // Non-window components get a location and a preferred size. A layout manager on
                // the parent may later replace the location.
                comp.setLocation(bounds.getLocation());
                comp.setPreferredSize(bounds.getSize());
            }
            return true;
        }
        return false;
    }

    /**
     * Stores comp's bounds in OptionsCache under classOf(comp).bounds
     * 
     * @param comp
     */
    public static void saveBounds(Component comp) {
        saveBounds(comp, comp.getClass(), "bounds");
    }

    /**
     * Stores comp's bounds in OptionsCache under classOf(comp).key
     * 
     * @param comp
     */
    public static void saveBounds(Component comp, String key) {
        saveBounds(comp, comp.getClass(), key);
    }

    /**
     * Stores comp's bounds in OptionsCache under clazz.key
     * 
     * @param comp
     * @param clazz
     * @param key
     */
    public static void saveBounds(Component component, Class clazz, String key) {
        Component comp = component;
        if (comp.getParent() != null
                && comp.getParent().getParent() instanceof JScrollPane) {
            comp = comp.getParent().getParent();
        }
        put(clazz, key, toString(comp.getBounds()));
    }

    public static boolean restoreFrameState(Frame frame) {
        boolean restored = false;

        if (restoreBounds(frame))
            restored = true;

        // A stored "false" or a missing key leaves the extended state as it is. It is not reset to
        // NORMAL.
        if ("true".equals(get(frame.getClass(), "maximized"))) {
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);
            restored = true;
        }

        return restored;
    }

    public static void saveFrameState(Frame frame) {
        // Tested as a bit mask, so a frame whose extended state has MAXIMIZED_BOTH set, possibly
        // with other bits, counts as maximized.
        boolean maximized = (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
        put(frame.getClass(), "maximized", String.valueOf(maximized));
        saveBounds(frame);
    }

    /**
     * Format: width,height
     */
    public static Dimension parseDimension(String str) {
        try {
            if (str == null) {
                return null;
            }
            // For example, "640,480" gives Dimension(640, 480). Spaces, as in "640, 480", make
            // parseInt fail and return null. Negative numbers are accepted. split drops trailing
            // empty tokens, so "640,480," still parses.
            String[] tokens = str.split(",");
            if (tokens.length != 2) {
                return null;
            }
            return new Dimension(Integer.parseInt(tokens[0]), Integer
                    .parseInt(tokens[1]));
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Format: x,y,width,height
     * 
     * @param str
     * @return
     */
    public static Rectangle parseBounds(String str) {
        try {
            if (str == null) {
                return null;
            }
            // Same format rules as parseDimension, with exactly four fields: x, y, width, height.
            String[] tokens = str.split(",");
            if (tokens.length != 4) {
                return null;
            }
            return new Rectangle(Integer.parseInt(tokens[0]), Integer
                    .parseInt(tokens[1]), Integer.parseInt(tokens[2]), Integer
                    .parseInt(tokens[3]));
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Format: x,y
     * 
     * @param str
     * @return
     */
    public static Point parsePoint(String str) {
        if (str == null) {
            return null;
        }
        try {
            String[] tokens = str.split(",");
            if (tokens.length != 2) {
                return null;
            }
            return new Point(Integer.parseInt(tokens[0]), Integer
                    .parseInt(tokens[1]));
        } catch (Throwable th) {
            return null;
        }
    }

    // /
    // / JFileChooser helpers
    // /

    /**
     * 1) creates JFileChooser; 2) tries to set its selected file from cache.
     * Null if not found
     * 
     * @param clazz
     * @param key
     */
    public static JFileChooser createFileChooser(Class clazz, String key) {
        return createFileChooser(clazz, key, null/* default file */);
    }

    /**
     * Uses chooser's selected file
     * 
     * @param clazz
     *            -
     * @param key
     *            -
     * @param chooser
     *            -
     */
    public static void saveChooser(Class clazz, String key, JFileChooser chooser) {
        // Requires a selected file. With none, getSelectedFile returns null and this throws
        // NullPointerException.
        OptionsCache.put(clazz, key, chooser.getSelectedFile().toString());
    }

    /**
     * 1) creates JFileChooser; 2) tries to set its selected file from cache.
     * If not found, uses defaultFile; if that is null too, keeps as is
     * 
     * @param clazz
     * @param key
     */
    public static JFileChooser createFileChooser(Class clazz, String key,
            String defaultFile) {
        // A stored path takes precedence over defaultFile. The path is not checked for existence
        // before it is selected.
        String filePath = OptionsCache.get(clazz, key, defaultFile);
        JFileChooser chooser = new JFileChooser();
        if (filePath != null) {
            chooser.setSelectedFile(new File(filePath));
        }
        return chooser;
    }

    // /
    // / Selections
    // /

    /**
     * Gets an integer value from OptionsCache and sets as selected index to
     * JTabbedPane checking constraints
     * 
     * @param clazz
     * @param key
     * @param pane
     */
    public static void restoreTabIndex(Class<?> clazz, String key,
            JTabbedPane pane) {
        String sIndex = OptionsCache.get(clazz, key);
        if (sIndex != null) {
            // Unlike getInt, a non-numeric stored value throws NumberFormatException here. With no
            // tabs, the upper bound passed to MathUtils.fix is -1.
            pane.setSelectedIndex(MathUtils.fix(Integer.parseInt(sIndex), 0,
                    pane.getTabCount() - 1));
        }
    }

    public static void saveTabIndex(Class<?> clazz, String key,
            JTabbedPane pane) {
        // Stores -1 when no tab is selected.
        OptionsCache.put(clazz, key, String.valueOf(pane.getSelectedIndex()));
    }

    /**
     * Gets index from OptionsCache and sets as selected index for JList
     * 
     * @param clazz
     * @param key
     * @param list
     */
    public static void restoreListSelection(Class<?> clazz, String key,
            JList list) {
        restoreListSelection(clazz, key, list, null);
    }

    /**
     * Gets index from OptionsCache and sets as selected index for JList
     * 
     * @param clazz
     * @param key
     * @param list
     * @param def
     *            - default index
     */
    public static void restoreListSelection(Class<?> clazz, String key,
            JList list, Integer def) {
        String sIndex = OptionsCache.get(clazz, key);
        int size = list.getModel().getSize();
        if (sIndex == null && def != null) {
            sIndex = def.toString();
        }
        // Skipped for an empty list, so no index is set when there is nothing to select.
        if (sIndex != null && size > 0) {
            list.setSelectedIndex(MathUtils.fix(Integer.parseInt(sIndex), 0,
                    size - 1));
        }
    }

    public static void saveListSelection(Class<?> clazz, String key, JList list) {
        // Stores -1 when nothing is selected. A later restore passes that -1 to MathUtils.fix with
        // a lower bound of 0.
        OptionsCache.put(clazz, key, String.valueOf(list.getSelectedIndex()));
    }
}
