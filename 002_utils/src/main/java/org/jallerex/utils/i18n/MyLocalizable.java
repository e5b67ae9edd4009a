/*
 * Looks up localized strings in the i18n bundle of a class's package, with an optional override
 * for each thread. Instance calls use the stored locale and either the given class or the object's
 * own runtime class. Static calls go through s, which prefers the thread's AppLocalizable and
 * otherwise uses sLocalize. A missing bundle or key is retried in English, and when English fails
 * too the key itself is returned.
 */
package org.jallerex.utils.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jallerex.utils.logging.LoggerUtils;

public class MyLocalizable {
    private Locale locale;

    private Class<?> clazz;

    public MyLocalizable(Locale locale) {
        this.locale = locale;
    }

    public MyLocalizable(Locale locale, Class<?> clazz) {
        this.locale = locale;
        this.clazz = clazz;
    }

    public Class<?> getClazz() {
        // Without an explicit class the runtime class is used, so a subclass reads the bundle of
        // its own package.
        return clazz != null ? clazz : getClass();
    }

    public String s(String key) {
        return s(getClazz(), getLocale(), key);
    }

    public String s(String key, Object... args) {
        // The found text is a MessageFormat pattern: "{0} files" with argument 3 gives "3 files".
        return new MessageFormat(s(getClazz(), getLocale(), key)).format(args);
    }

    public static String s(Class<?> clazz, Locale locale, String key, Object... args) {
        return new MessageFormat(s(clazz, locale, key)).format(args);
    }

    public String s(Locale locale, String key) {
        return s(getClazz(), locale, key);
    }

    public interface AppLocalizable {
        String localize(Class<?> clazz, Locale locale, String key);
    }

    /**
     * Each thread sees only the override it set itself; passing null to setAppLocalizable clears
     * it.
     */
    private static ThreadLocal<AppLocalizable> appLocs = new ThreadLocal<AppLocalizable>();

    public static void setAppLocalizable(AppLocalizable appLoc) {
        if (appLoc != null) {
            appLocs.set(appLoc);
        } else {
            appLocs.remove();
        }

    }

    public static String s(Class<?> clazz, Locale locale, String key) {
        AppLocalizable app = appLocs.get();
        if (app != null) {
            return app.localize(clazz, locale, key);
        }
        return sLocalize(clazz, locale, key);
    }

    public String localize(Class<?> clazz, Locale locale, String key) {
        try {
            ResourceBundle bundle = ResourceBundleUtils.getBundle(clazz, locale,
                    getResolver());
            String value = bundle.getString(key);
            return value;
        } catch (MissingResourceException e) {
            // English itself is never retried, which ends the recursion; a null locale is not
            // retried either.
            if (locale != null && !locale.equals(Locale.ENGLISH)) {
                return localize(clazz, Locale.ENGLISH, key);
            }
        }
        return key;
    }

    /**
     * Null makes localize load bundles through ResourceBundle.getBundle; a subclass may return its
     * own resolver.
     */
    protected ResourceBundleUtils.BundleResolver getResolver() {
        return null;
    }

    public static String sLocalize(Class<?> clazz, Locale locale, String key) {
        try {
            ResourceBundle bundle = ResourceBundleUtils.getBundle(clazz, locale);
            String value = bundle.getString(key);
            return value;
        } catch (MissingResourceException e) {
            if (locale != null && !locale.equals(Locale.ENGLISH)) {
                // The retry goes back through s, so a thread override, if set, handles the English
                // lookup.
                return s(clazz, Locale.ENGLISH, key);
            }
        }
        return key;
    }

    private static void fine(String message) {
        LoggerUtils.fine(MyLocalizable.class, message);
    }

    public void locAction() {
    }

    public Locale getLocale() {
        return locale;
    }

}
