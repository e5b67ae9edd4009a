/*
 * Picks an input-stream factory for each class and reads its resources through it. With access to
 * the protection domain, the factory comes from the class's code base: a regular file gets a zip
 * factory, any other path a directory factory; without access, a class-loader factory is used.
 * Factories are memoized per class and per code-base path, and icons and images are cached in a
 * map per factory. getData opens a stream through the class's factory and closes it through that
 * same factory, and getIcon and getImage build on getData.
 */
package org.jallerex.utils.lang;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jallerex.utils.io.ClassLoaderInputStreamFactory;
import org.jallerex.utils.io.DirectoryInputStreamFactory;
import org.jallerex.utils.io.IInputStreamFactory;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.ZipInputStreamFactory;
import org.jallerex.utils.logging.LoggerUtils;

public class ResourceManagerOld {

    static HashMap<Class<?>, IInputStreamFactory> classToFactory = new HashMap<Class<?>, IInputStreamFactory>();
    static HashMap<String, IInputStreamFactory> filenameToFactory = new HashMap<String, IInputStreamFactory>();

    /**
     * Memoized with containsKey, so a stored value is returned even if it is null.
     */
    public static IInputStreamFactory getFactory(Class cls) {
        if (classToFactory.containsKey(cls))
            return classToFactory.get(cls);

        IInputStreamFactory factory;
        if (isPrivileged()) {
            String file = getCodeBase(cls);

            minorLog("codebase(" + ClassUtils.getShortClassName(cls) + ") = " + file);
            factory = getFactory(file);
        } else
            factory = new ClassLoaderInputStreamFactory();

        classToFactory.put(cls, factory);
        return factory;
    }

    /**
     * Null means the protection domain has not been probed yet.
     */
    private static Boolean privileged = null;

    /**
     * Probed once; the answer then stays fixed for the JVM's lifetime.
     */
    public static boolean isPrivileged() {
        if (privileged == null) {
            try {
                // throws SecurityException when access to the protection domain is denied
                ResourceManagerOld.class.getProtectionDomain();
                privileged = true;
            } catch (SecurityException e) {
                privileged = false;
            }
        }
        return privileged;
    }

    public static String getCodeBase(Class clazz) {
        ProtectionDomain pDomain = clazz.getProtectionDomain();
        minorLog("protection domain(" + ClassUtils.getShortClassName(clazz) + ") = " + pDomain);

        CodeSource cSource = pDomain.getCodeSource();
        minorLog("code source(" + ClassUtils.getShortClassName(clazz) + ") = " + cSource);
        URL loc = cSource.getLocation();
        String file = loc.getFile();
        if (file.endsWith(".class"))
            file = StringUtils.removeTail(file, ClassUtils.getClassFileName(clazz));
        file = UrlUtils.urlUnescape(file);
        return file;
    }

    /**
     * Any path that is not a regular file, including one that does not exist, gets a directory
     * factory. An IOException from a constructor is printed and null is stored and returned for
     * this path from then on.
     */
    private static IInputStreamFactory getFactory(String filename) {
        if (filenameToFactory.containsKey(filename))
            return filenameToFactory.get(filename);

        IInputStreamFactory factory = null;
        try {
            if (new File(filename).isFile()) {
                factory = new ZipInputStreamFactory(filename);
            } else {
                factory = new DirectoryInputStreamFactory(filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        filenameToFactory.put(filename, factory);
        return factory;
    }

    /**
     * The resource path is the class's local class path, a '/', then the file name. An IOException
     * becomes a RuntimeException, and the finally block logs the exit on both success and failure.
     */
    public static InputStream getInputStream(String fileName, Class cls) {
        try {
            majorLog("getInputStream(" + fileName + ", " + ClassUtils.getShortClassName(cls) + ")");
            IInputStreamFactory factory = getFactory(cls);
            majorLog("input stream factory = " + factory.toString());
            return factory.getInputStream(ClassUtils.getLocalClassPath(cls) + "/" + fileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            majorLog("exitting getInputStream(" + fileName + ", " + ClassUtils.getShortClassName(cls) + ")");
        }
    }

    private static void majorLog(String string) {
        LoggerUtils.finer(ResourceManagerOld.class, string);
    }

    private static void minorLog(String string) {
        LoggerUtils.finest(ResourceManagerOld.class, string);
    }

    /**
     * The stream must have come from the factory chosen for the same class, because only that
     * factory is asked to close it.
     */
    public static void closeInputStream(InputStream stream, Class cls) {
        try {
            IInputStreamFactory factory = getFactory(cls);
            factory.closeStream(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keyed by factory, so classes that share a code base and thus a factory also share one
     * resource map.
     */
    private static Hashtable<IInputStreamFactory, HashMap<String, Object>> cache = new Hashtable<IInputStreamFactory, HashMap<String, Object>>();

    private static HashMap<String, Object> getFactoryCache(IInputStreamFactory factory) {
        HashMap<String, Object> map = cache.get(factory);
        if (map == null) {
            map = new HashMap<String, Object>();
            cache.put(factory, map);
        }
        return map;
    }

    /**
     * The key joins class path and file name with '.', not the '/' used for streams. containsKey
     * separates a stored null from an absent key, so a resource whose data came back null is
     * cached as null and is not read again.
     */
    public static Icon getIcon(String fileName, Class cls) {
        IInputStreamFactory factory = getFactory(cls);
        String key = ClassUtils.getLocalClassPath(cls) + "." + fileName;
        HashMap<String, Object> map = getFactoryCache(factory);
        Icon icon = null;
        if (map.containsKey(key)) {
            icon = (Icon) map.get(key);
        } else {
            byte[] data = ResourceManagerOld.getData(fileName, cls);
            if (data != null)
                icon = new ImageIcon(data);
        }
        map.put(key, icon);
        return icon;
    }

    public static Image getImage(String fileName, Class cls) {
        IInputStreamFactory factory = getFactory(cls);
        String key = ClassUtils.getLocalClassPath(cls) + "." + fileName;
        HashMap<String, Object> map = getFactoryCache(factory);
        Image image = null;
        if (map.containsKey(key))
            image = (Image) map.get(key);
        else {
            byte[] data = ResourceManagerOld.getData(fileName, cls);
            if (data != null)
                image = Toolkit.getDefaultToolkit().createImage(data);
        }
        map.put(key, image);
        return image;
    }

    /**
     * Returns null when loading throws IOException; a RuntimeException from getInputStream is not
     * caught and propagates. Any stream that was opened is closed through the class's factory in
     * the finally block.
     */
    public static byte[] getData(String fileName, Class cls) {
        InputStream stream = null;
        IInputStreamFactory factory = getFactory(cls);
        try {
            stream = ResourceManagerOld.getInputStream(fileName, cls);
            return IOUtils.loadBinaryFile(stream);
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    factory.closeStream(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after loadBinaryFile threw an IOException.
        return null;
    }
}
