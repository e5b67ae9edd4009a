/*
 * Loads resources through a class's own class loader, at a path formed from
 * ClassUtils.getLocalClassPath for that class plus a file name. Icons from safeGetIcon and getIcon
 * share one map, held only through a SoftReference, so the collector may drop the whole cache and
 * getIconCache then starts an empty one. getIcon hands out LazyIcon objects without reading
 * anything, while safeGetIcon reads the bytes at once.
 */
package org.jallerex.utils.lang;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jallerex.utils.io.IOUtils;

public class ResourceManager {

    private static SoftReference<HashMap<String, Icon>> iconCacheRef;

    public static Reader getReader(String fileName, Class<?> cls) {
        return new InputStreamReader(getInputStream(fileName, cls), StringUtils.UTF8);
    }

    public static String loadTextFile(String fileName, Class<?> cls) {
        try {
            return IOUtils.loadTextFile(getReader(fileName, cls));
        } catch (IOException e) {
            throw Exceptions.wrap(e);
        }
    }

    /**
     * A missing resource throws a RuntimeException wrapping FileNotFoundException rather than
     * returning null; the caller must close the returned stream, and getReader and loadTextFile
     * read it through this method as UTF-8.
     */
    public static InputStream getInputStream(String fileName, Class<?> cls) {
        String resourcePath = ClassUtils.getLocalClassPath(cls) + "/" + fileName;
        ClassLoader loader = cls.getClassLoader();
        InputStream is = loader.getResourceAsStream(resourcePath);
        if (is == null)
            throw new RuntimeException(new FileNotFoundException(resourcePath));
        return is;
    }

    /**
     * A cache hit skips loading; on a miss the bytes are read into an ImageIcon, and an
     * IOException is only printed, leaving the icon null.
     */
    public static Icon safeGetIcon(String filename, Class<?> cls) {
        String key = ClassUtils.getLocalClassPath(cls) + "/" + filename;
        HashMap<String, Icon> iconCache = getIconCache();

        Icon icon = iconCache.get(key);
        if (icon == null) {
            InputStream is = cls.getClassLoader().getResourceAsStream(key);
            if (is != null) {
                try {
                    icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(IOUtils.loadBinaryFile(is)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A null icon is stored too, but get returns null for it as for an absent key, so the next
        // call tries to load it again.
        iconCache.put(key, icon);
        return LazyIcon.resolve(icon);
    }

    /**
     * Uses the same key and map as safeGetIcon, so whichever method stores first decides what both
     * later return for that resource.
     */
    public static Icon getIcon(String fileName, Class<?> cls) {
        String key = ClassUtils.getLocalClassPath(cls) + "/" + fileName;
        HashMap<String, Icon> iconCache = getIconCache();

        Icon icon = iconCache.get(key);
        if (icon == null) {
            icon = new LazyIcon(cls, fileName);
            iconCache.put(key, icon);
        }

        return icon;
    }

    /**
     * The local strong reference keeps the map reachable until the caller has finished with it,
     * even if the soft reference is cleared meanwhile.
     */
    private static HashMap<String, Icon> getIconCache() {
        HashMap<String, Icon> iconCache = null;
        if (iconCacheRef != null)
            iconCache = iconCacheRef.get();
        if (iconCache == null) {
            iconCache = new HashMap<String, Icon>();
            iconCacheRef = new SoftReference<HashMap<String, Icon>>(iconCache);
        }
        return iconCache;
    }

    public static Image getImage(String fileName, Class<?> cls) {
        String key = ClassUtils.getLocalClassPath(cls) + "/" + fileName;
        ClassLoader loader = cls.getClassLoader();
        // getResource returns null for a missing resource, and that null is passed on to
        // createImage unchanged.
        URL url = loader.getResource(key);
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public static byte[] getData(String fileName, Class<?> cls) {
        String key = ClassUtils.getLocalClassPath(cls) + "/" + fileName;
        // Nothing checks is for null before loading, unlike getInputStream.
        InputStream is = cls.getClassLoader().getResourceAsStream(key);
        try {
            return IOUtils.loadBinaryFile(is);
        } catch (IOException e) {
            throw Exceptions.wrap(e);
        }
    }

    /**
     * Returns the unescaped location of the class's code source, cutting the class file name off
     * when the location points at a .class file.
     */
    public static String getCodeBase(Class<?> clazz) {
        ProtectionDomain pDomain = clazz.getProtectionDomain();
        CodeSource cSource = pDomain.getCodeSource();
        URL loc = cSource.getLocation();
        String file = loc.getFile();
        if (file.endsWith(".class"))
            file = StringUtils.removeTail(file, ClassUtils.getClassFileName(clazz));
        file = UrlUtils.urlUnescape(file);
        return file;
    }
}
