package org.jallerex.utils.i18n;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RawElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.xml.sax.Attributes;

/**
 * <p><b>Internationalization Manager</b><br>
 * <br>
 * Looks up translated texts from XML message files found on the classpath next
 * to the requesting class, falling back to parent locales when a key is
 * missing.
 */
public class XmlI18nMgr {

	/**
	 * Tries basePath_loc, then each parent locale, then basePath with no suffix once loc is null.
	 * Returns the first table holding the key, or null. Synchronized because the cache is a plain
	 * HashMap and is only reached from here.
	 */
	private static synchronized Hashtable<String, String> getTable(String basePath, String key, Locale loc) {

		Hashtable<String, String> table;
		for (;;) {

			// obtain the path of the message file by locale code
			String path = basePath + (loc != null ? "_" + loc : "");

			// load the table by locale_code (get from cache)
			table = getTableImpl(path);

			if (table != null && table.containsKey(key)) {
				break;
			}

			// this locale had not been found, retiring to its parent
			if (loc == null) {
				// The suffix-less base file was the last candidate, so no file defines the key.
				return null; // no table contains the key
			}
			loc = StringUtils.getParentLocale(loc);
		}

		return table;
	}

	/**
	 * This method looks up from the cache the message string with the key <code>key</code> provided, relative to
	 * <code>clazz</code> and for the locale object <code>loc</code>. If the message has been found, it's returned
	 * directly, otherwise it keeps looking it up in parent locale, until found.
	 */
	public static String s(String key, Class clazz, Locale loc) {

		String path = ClassUtils.getLocalClassPath(clazz) + "/i18n";

		Hashtable<String, String> table = getTable(path, key, loc);
		if (table == null) {
			return null; // could not find any table that contains the key
		}

		if (!table.containsKey(key)) {
			// well, this locale does not carry the resource, let's lookup in its parent,
			// until found
			Locale parentLoc = StringUtils.getParentLocale(loc);
			return parentLoc != null ? s(key, clazz, parentLoc) : null;
		}

		return table.get(key);
	}

	/**
	 * Here key is a classpath resource path without ".xml", not a message key. A missing file is
	 * cached as null, so it is not searched for again while the cache lives.
	 */
	private static Hashtable<String, String> getTableImpl(String key) {

		HashMap<String, Hashtable<String, String>> cache = getCache();

		// check whether the table has already been cached
		if (cache.containsKey(key)) {
			return cache.get(key);
		}

		Hashtable<String, String> table = null;

		// relative to the classpath, look up for the file with name = "${key}.xml"
		InputStream in = XmlI18nMgr.class.getClassLoader().getResourceAsStream(key + ".xml");
		if (in != null) {

			final Hashtable<String, String> newTable = new Hashtable<String, String>();

			RecursiveDescentSaxHandler.parse(in, new ElementHandlerAdapter() {

				@Override
				public IElementHandler startChildElement(String tagName, Attributes attrs) {
					// Only profile elements are allowed under the root; any other tag is thrown as
					// an error and stops parsing.
					if ("profile".equals(tagName)) {
						return new ElementHandlerAdapter() {
							private RawElementHandler handler;
							private String key;

							@Override
							public IElementHandler startChildElement(String tagName, Attributes attrs) {
								if ("field".equals(tagName)) {
									key = attrs.getValue("key");
									handler = new RawElementHandler();
									return handler;
								}
								// Children of profile other than field are ignored.
								return NOP;
							}

							@Override
							public void endChildElement(String s) {
								if ("field".equals(s)) {
									// The field's raw content is stored under its key attribute; a
									// repeated key keeps the last value.
									newTable.put(key, handler.toString());
								}
							}

						};
					}
					throw unexpectedTag(tagName);
				}

			});

			table = newTable;
		}

		cache.put(key, table);

		return table;
	}

	/**
	 * All message files that have been loaded are cached to avoid re-loading them on every I18N request. The cache is
	 * held through a SoftReference, so the JVM may reclaim it under memory pressure; it is then rebuilt on demand.
	 */
	private static SoftReference<HashMap<String, Hashtable<String, String>>> cacheRef;

	/**
	 * Creates a new empty map if the old one was reclaimed. Every file is then parsed again on its
	 * next lookup.
	 */
	private static HashMap<String, Hashtable<String, String>> getCache() {

		HashMap<String, Hashtable<String, String>> cache = null;
		if (cacheRef != null) {
			cache = cacheRef.get();
		}
		if (cache == null) {
			cache = new HashMap<String, Hashtable<String, String>>();
			cacheRef = new SoftReference<HashMap<String, Hashtable<String, String>>>(cache);
		}

		return cache;
	}
}
