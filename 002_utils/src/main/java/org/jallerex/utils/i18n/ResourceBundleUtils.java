/*
 * Loads and caches the i18n resource bundle of a class's package through one lazily created cache
 * shared by all callers. The bundle base name is the package name plus .i18n, so
 * org.jallerex.utils.i18n.PropertyModel uses org.jallerex.utils.i18n.i18n.
 */
package org.jallerex.utils.i18n;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.jallerex.utils.lang.StringUtils;

public class ResourceBundleUtils {
    public static interface BundleResolver {
        ResourceBundle resolveBundle(Locale loc, String basename);
    }

    public static class ResourceBundleCache {
        /**
         * Bundles are cached per locale, then per class. getBundle is synchronized to guard both maps.
         */
        private final Hashtable<Locale, HashMap<Class<?>, ResourceBundle>> resourceBundleCache = new Hashtable<Locale, HashMap<Class<?>, ResourceBundle>>();

        public synchronized ResourceBundle getBundle(Class<?> clazz, Locale loc, BundleResolver resolver) {
            // A null locale is treated as English and cached under it.
            if (loc == null)
                loc = Locale.ENGLISH;

            HashMap<Class<?>, ResourceBundle> localeTable = resourceBundleCache.get(loc);
            if (localeTable == null) {
                localeTable = new HashMap<Class<?>, ResourceBundle>();
                resourceBundleCache.put(loc, localeTable);
            }
            // containsKey rather than a null check, so a null bundle from a resolver is cached
            // too. The resolver is not part of the key: the first bundle stored for a class and
            // locale is returned to later calls whatever their resolver.
            if (localeTable.containsKey(clazz))
                return localeTable.get(clazz);

            String clazzName = clazz.getName();
            String name = StringUtils.getBeforeLast(clazzName, ".", clazzName) + ".i18n";
            // If loading throws, as ResourceBundle.getBundle does for a missing bundle, nothing is
            // cached and the next call tries again.
            ResourceBundle bundle = resolver != null ? resolver.resolveBundle(loc, name)
                    : ResourceBundle.getBundle(name, loc);
            localeTable.put(clazz, bundle);
            return bundle;
        }
    }

    public static ResourceBundle getBundle(Class<?> clazz, Locale loc) {
        return getBundle(clazz, loc, null);
    }

    public static ResourceBundle getBundle(Class<?> clazz, Locale loc, BundleResolver resolver) {
        return getInstance().getBundle(clazz, loc, resolver);
    }

    private static ResourceBundleCache instance;

    private static ResourceBundleCache getInstance() {
        if (instance == null) {
            instance = new ResourceBundleCache();
        }
        return instance;
    }
}
