package org.jallerex.utils.bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jallerex.utils.io.IInputStreamFactory;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.logging.LoggerUtils;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Generic class registry for discoverable classes implementing an interface
 * and/or with a specific annotation.
 */
public class Bundle<T> {
	/** Jar files indexed by name. */
	private Hashtable<String, BundleJarFile<T>> jarFiles = new Hashtable<String, BundleJarFile<T>>();

	/** Time (msec, epoch) of cache file modification. */
	private long lastModified;

	/** Files factory. */
	private IInputStreamFactory factory;

	/** Type of interface type of bundle relies upon. */
	private Class<T> type;

	/** Classes hash (index for fast direct lookup). */
	private LinkedHashMap<Class<T>, BundleJarFile<T>> classToFile = new LinkedHashMap<Class<T>, BundleJarFile<T>>();

	/** Instances cache for interface implementation classes. */
	private WeakHashMap<Class<T>, T> instances = new WeakHashMap<Class<T>, T>();

	/** File in which the bundle stores serialization of local Jar files. */
	private File cacheFile;

	/** Annotation class designating classes part of the bundle. */
	private Class<? extends Annotation> annot;

	public Bundle(IInputStreamFactory factory, Class<T> type)
			throws IOException {
		this(factory, type, null);
	}

	public Bundle(IInputStreamFactory factory, Class<T> type, File xmlCache)
			throws IOException {
		this(factory, type, null, xmlCache);
	}

	private void feedHashTable() {
		for (BundleJarFile<T> file : jarFiles.values())
			for (Class<T> c : file.getClasses())
				classToFile.put(c, file);
	}

	/**
	 * Factory constructor.
	 * 
	 * @param factory
	 *            Files factory for lookup and caching services.
	 * @param type
	 *            Type of interface the classes registry by bundle implement.
	 * @param annot
	 *            Annotation class designating classes managed by the bundle.
	 * @param cacheFile
	 *            The file where the bundle will store serialized properties.
	 * @throws IOException
	 */
	public Bundle(IInputStreamFactory factory, Class<T> type,
			Class<? extends Annotation> annot, File cacheFile)
			throws IOException {
		this.type = type;
		this.factory = factory;
		this.annot = annot;
		// Without a cache file, the name is derived from the type and resolved against the working
		// directory.
		if (cacheFile == null)
			cacheFile = new File(ClassUtils.getShortClassName(type)
					+ "-cache.xml");
		this.cacheFile = cacheFile;

		long timeBefore = new Date().getTime();

		// precondition satisfaction
		if (factory != null)
			IOUtils.mkdirs(cacheFile);

		// The cache must load first, because scanNewJars reuses its entries and compares jar times
		// against its timestamp.
		loadRegistryCache();
		// Without a factory, the registry is exactly the cache contents.
		if (factory != null && scanNewJars())
			saveRegistryCache();

		// The class index is built only here, after scanning has settled jarFiles.
		feedHashTable();
		long duration = new Date().getTime() - timeBefore;
		LoggerUtils.info(
				getClass(),
				"type " + ClassUtils.getShortClassName(type) + " loaded in "
						+ duration + "ms");
	}

	private void loadRegistryCache() {
		if (cacheExists()) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// A cache containing a DOCTYPE declaration is rejected. Any failure, including a
				// parser lacking this feature, is printed and keeps whatever was read so far.
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
				SAXParser parser;
				parser = factory.newSAXParser();
				parser.parse(getCacheInputStream(), new Handler());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overridable together with cacheExists to read the cache from elsewhere.
	 */
	protected InputStream getCacheInputStream() throws FileNotFoundException {
		return new FileInputStream(cacheFile);
	}

	protected boolean cacheExists() {
		return cacheFile.isFile();
	}

	// the sax handler for modules definition file
	private class Handler extends DefaultHandler {
		BundleJarFile<T> currentFile;

		public Handler() {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			if (qName.equals("cache")) {
				// we load the timestamp
				lastModified = Long.parseLong(attributes.getValue("timestamp"));
			} else if (qName.equals("jarFile")) {
				try {
					String name = attributes.getValue("name");
					currentFile = new BundleJarFile<T>(
							(Bundle.this.factory != null) ? new File(
									Bundle.this.factory.getFilePath(name))
									: null, name, type, annot);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				jarFiles.put(currentFile.getName(), currentFile);
			} else if (qName.equals("class")) {
				// A class element before any jarFile element fails on the null currentFile, so
				// that class is skipped.
				try {
					currentFile.add(attributes.getValue("name"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void saveRegistryCache() throws IOException {
		XmlWriter writer = new XmlWriter(new PrintWriter(
				new OutputStreamWriter(new FileOutputStream(cacheFile))));

		// we serialize this file
		writer.writeStartElement("cache");
		// This is the save time, not a jar time. Jars modified after it are rebuilt on the next
		// scan.
		writer.writeAttributeString("timestamp",
				"" + new Date().getTime());

		for (BundleJarFile<?> file : jarFiles.values())
			file.write(writer);

		writer.writeEndElement("cache");
		writer.close();
	}

	/**
	 * Scans files from the factory, registers new or updated Jars and drops
	 * Jars that are no longer present.
	 * @return true if the registry was modified.
	 */
	private boolean scanNewJars() {
		HashSet<String> localFiles = new HashSet<String>();
		boolean modified = false;
		if (factory != null) {
			String[] files = factory.getFiles(".");
			if (files != null)
				for (String f : files) {
					if (f.endsWith(".jar")) {
						localFiles.add(f);
						long entryLastModified = factory.getLastModified(f);
						BundleJarFile<T> pluginJar = jarFiles.get(f);
						// A jar is rebuilt when it is new or modified since the cache was written.
						// Unchanged jars keep their cached class list.
						if (pluginJar == null
								|| entryLastModified > lastModified) {
							modified = true;
							// rebuild the entry for this jar from its file
							try {
								pluginJar = new BundleJarFile<T>(new File(
										factory.getFilePath(f)), f, type, annot);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							jarFiles.put(f, pluginJar);
							try {
								pluginJar.buildFromLocalFs();
							} catch (IOException e) {
								e.printStackTrace();
								jarFiles.remove(f);
							}
							// Only the rebuild path calls getFilePath, and the path is released
							// here.
							factory.releaseFilePath(f);
						}
					}
				}
		}
		// Drops jars absent from the listing, so a null listing empties the registry.
		Iterator<String> iter = jarFiles.keySet().iterator();
		while (iter.hasNext()) {
			if (!localFiles.contains(iter.next())) {
				iter.remove();
				modified = true;
			}
		}
		return modified;
	}

	public Collection<Class<T>> getClasses() {
		// Returns a live view of the index, not a copy.
		return classToFile.keySet();
	}

	public Set<T> getInstances() {
		LinkedHashSet<T> set = new LinkedHashSet<T>();
		for (Class<T> t : classToFile.keySet()) {
			T i = this.getInstance(t);
			if (i != null)
				set.add(i);
		}
		return set;
	}

	/**
	 * Return the internal map from classes to their jar files.
	 * 
	 * @return the class to jar file map
	 */
	public LinkedHashMap<Class<T>, BundleJarFile<T>> getClassToFile() {
		// Returns the internal map itself, so changes made by callers alter the bundle.
		return classToFile;
	}

	/**
	 * Retrieves an instance from the current class and store the created
	 * instance in the internal registry.
	 * 
	 * @param c
	 *            the class to instantiate
	 * @return the instance, or null if it could not be created
	 */
	public T getInstance(Class<T> c) {
		T i;
		// A failed instantiation stores null, so it is not retried. Entries persist while
		// classToFile holds the class as a key.
		if (!instances.containsKey(c)) {
			// we create it
			i = instantiate(c);
			instances.put(c, i);
		} else {
			i = instances.get(c);
		}
		return i;
	}

	/**
	 * Return the number of available classes.
	 * 
	 * @return the number of classes
	 */
	public int size() {
		return classToFile.size();
	}

	private T instantiate(Class<T> cls) {
		try {
			if (!type.isAssignableFrom(cls))
				return null;

			// Only a public no-argument constructor is used. Anything else yields null.
			Constructor<T> ctor = cls.getConstructor();
			T instance = ctor.newInstance();
			return type.isInstance(instance) ? instance : null;
		} catch (InvocationTargetException e) {
			LoggerUtils.finest(getClass(), "InvocationTargetException: "
					+ e.getMessage());
			e.printStackTrace();
		} catch (Throwable e) {
			LoggerUtils.finest(getClass(),
					ClassUtils.getShortClassName(e.getClass()) + ": "
							+ e.getMessage());
		}
		return null;
	}
}
