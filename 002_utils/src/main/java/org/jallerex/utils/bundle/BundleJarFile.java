package org.jallerex.utils.bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.logging.LoggerUtils;
import org.jallerex.utils.xml.XmlWriter;

/**
 * Representation of a Jar file in a Bundle.
 */
class BundleJarFile<T> {
	/** Classes of the jar that implement the bundle type. */
	private HashSet<Class<T>> classes = new HashSet<Class<T>>();

	/** The file from where the jar is loaded. */
	private File file;

	/** Bundle type. */
	private Class<T> type;

	/** Name of the jar file. */
	private String name;

	private Class<? extends Annotation> annot;

	public BundleJarFile(File file, String name, Class<T> type,
			Class<? extends Annotation> annot) {
		this.file = file;
		this.name = name;
		this.type = type;
		this.annot = annot;
	}

	public void write(XmlWriter writer) {
		writer.writeStartElement("jarFile");
		writer.writeAttributeString("name", this.getName());
		ArrayList<String> list = new ArrayList<String>();
		for (Class<T> c : classes) {
			list.add(c.getName());
		}
		// Sorted so the same classes always produce the same cache file.
		Collections.sort(list);

		for (String t : list) {
			writer.writeElement("class", "name", t);
		}
		writer.writeEndElement("jarFile");
	}

	public String getName() {
		return name;
	}

	public Collection<Class<T>> getClasses() {
		return (Collections.unmodifiableCollection(classes));
	}

	@Override
	public String toString() {
		return name + " (" + classes.size() + ")";
	}

	void buildFromLocalFs() throws IOException {
		LoggerUtils.fine(
				getClass(),
				"Building JAR Bundle " + PathUtils.getShortName(file, true)
						+ " for " + ClassUtils.getShortClassName(type));
		ZipInputStream zfile = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(file)));
		ZipEntry e;

		try {
		while ((e = zfile.getNextEntry()) != null) {
			if (e.getName().endsWith(".class")) {
				// a/b/C.class becomes a.b.C. Nested classes keep their $ form, which forName
				// accepts.
				String className = StringUtils.removeTail(e.getName(),
						".class").replace('/', '.');
				add(className);
			}
		}
		} finally {
		zfile.close();
		}
	}

	@SuppressWarnings("unchecked")
	void add(String className) {
		try {
			// This loads and initializes the class through this class's loader, so the jar must
			// already be visible to it. The file supplies only names. A class whose dependency is
			// missing or whose static initializer fails is logged and skipped like any other.
			Class<T> clazz = (Class<T>) Class.forName(className);
			if (type.isAssignableFrom(clazz) && hasAnnotation(clazz))
				classes.add(clazz);
		} catch (Exception | LinkageError e) {
			LoggerUtils.severe(getClass(), "Failed to resolve " + className
					+ ": " + e.getMessage());
		}
	}

	private boolean hasAnnotation(Class<T> clazz) {
		// Without an annotation filter, every subtype of the bundle type qualifies.
		if (annot == null)
			return true;
		// Requires an exact type match among the runtime-visible annotations, inherited ones
		// included.
		for (Annotation a : clazz.getAnnotations())
			if (a.annotationType() == annot)
				return true;
		return false;
	}
}
