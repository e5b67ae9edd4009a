/*
 * Base class for a database built on a DbMgr. The manager's root map holds named DTreeMaps: one
 * per class, named by its class name, and one per registered secondary index. addObject and
 * removeObject keep all of them in step. Subclasses supply the file path and createMgr.
 * registerClass, registerIndex and registerLink declare XML tag names, secondary indexes and
 * two-sided links between classes. deleteObject consults these links to detach and, for weak
 * peers, cascade to linked objects. dump writes one XML table per registered class, and importDb
 * rebuilds a fresh database from a zip of such tables in two passes.
 */
package org.jallerex.utils.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.io.SuppressCloseInputStream;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public abstract class DbBase {
	/**
	 * Every instance method reads the manager from here. importDb calls createMgr again after
	 * deleting the file, so createMgr is what replaces it.
	 */
	protected DbMgr mgr;

	/**
	 * Shared by the static accessors: getDb() and both getInstanceBase overloads return this
	 * field.
	 */
	protected static DbBase db;

	protected static Hashtable<String, DbBase> dbsByName = new Hashtable<String, DbBase>();

	/**
	 * Read by getDb(DbMgr), which returns null for a manager that is not in the table.
	 */
	protected static Hashtable<DbMgr, DbBase> dbsByMgr = new Hashtable<DbMgr, DbBase>();

	/**
	 * Tag name to factory. importTable uses it to choose the parser for a table element's class
	 * attribute.
	 */
	protected Hashtable<String, DSimpleCompoundObject.XmlHandlerFactory> tagNameToHandlerFactory = new Hashtable<String, DSimpleCompoundObject.XmlHandlerFactory>();

	/**
	 * Class to tag name. dump writes one file per entry, named by the tag name plus ".xml".
	 */
	protected Hashtable<Class<? extends DSimpleCompoundObject>, String> classToTagName = new Hashtable<Class<? extends DSimpleCompoundObject>, String>();

	/**
	 * Each link is filed under both its from class and its to class, so deleteObject finds it from
	 * either end.
	 */
	private Hashtable<Class<? extends DSimpleCompoundObject>, HashSet<ClassLink>> clazzToLinks = new Hashtable<Class<? extends DSimpleCompoundObject>, HashSet<ClassLink>>();

	private HashSet<IndexSpec> linkStarts = new HashSet<IndexSpec>();

	private HashSet<IndexSpec> linkEnds = new HashSet<IndexSpec>();

	/**
	 * Keyed by exact class, so getIndexesForClass does not apply a superclass's indexes to
	 * subclass objects.
	 */
	private Hashtable<Class<? extends DSimpleCompoundObject>, ArrayList<IndexSpec>> indexesByClass = new Hashtable<Class<? extends DSimpleCompoundObject>, ArrayList<IndexSpec>>();

	private String key;

	private final Hashtable<String, DString> persistentStringsCache = new Hashtable<String, DString>();

	public Hashtable<String, DString> getPersistentStringsCache() {
		return persistentStringsCache;
	}

	/**
	 * createMgr runs inside the superclass constructor, before the subclass's field initializers
	 * run. In this overload, getKey() is still null.
	 */
	public DbBase() throws DbInitException {
		createMgr();
	}

	public DbBase(String key) throws DbInitException {
		// The key is set before createMgr so that createMgr can read it.
		this.key = key;
		createMgr();
	}

	public String getKey() {
		return this.key;
	}

	public static DbMgr getDb() {
		return getInstanceBase().mgr;
	}

	public DbMgr getMgr() {
		return mgr;
	}

	protected abstract File getDbPathName();

	protected abstract void createMgr() throws DbInitException;

	public static DbBase getInstanceBase(String key) {
		return db;
	}

	public static DbBase getInstanceBase() {
		return db;
	}

	protected void registerClass(DSimpleCompoundObject.XmlHandlerFactory f) {
		tagNameToHandlerFactory.put(f.getTagName(), f);
		classToTagName.put(f.getHostClass(), f.getTagName());
	}

	/**
	 * Each class's primary index is the root map named by clazz.getName(), created on first access
	 * by getMap.
	 */
	public <T extends DSimpleCompoundObject> DTreeMap<IDObject, T> getClassIndex(
			Class<? extends T> clazz) {
		return getMap(clazz.getName());
	}

	public <T extends DSimpleCompoundObject> T getInstanceFromIndex(
			Class<T> clazz, IDObject key) {
		return getClassIndex(clazz).get(key);
	}

	/**
	 * String and Long keys are wrapped. Any other key must already be an IDObject, or the cast in
	 * wrapValueLight fails.
	 */
	public <T extends DSimpleCompoundObject> T getInstanceFromIndex(
			Class<T> clazz, Object key) {
		if (key == null)
			return null;
		return getClassIndex(clazz).get(wrapValueLight(key));
	}

	/**
	 * Classes without a key field are indexed by the object itself (see addObject), so this
	 * overload wraps the raw offset in a DDummyObject to use as the key.
	 */
	public <T extends DSimpleCompoundObject> T getInstanceFromIndex(
			Class<T> clazz, long offset) {
		return getInstanceFromIndex(clazz, new DDummyObject(new DOffset(
				getMgr(), offset)));
	}

	public IDObject getInstanceFromIndex(IndexSpec indexSpec, Object value) {
		DTreeMap<? extends IDObject, ? extends IDObject> map = getMap(indexSpec
				.getMapName());
		if (map == null)
			return null;

		return map.get(wrapValueLight(value));
	}

	/**
	 * Builds plain DString and DLong instances, not createNew ones, so these keys serve only as
	 * lookup values. Compare getMap, which persists the names it stores.
	 */
	private static IDObject wrapValueLight(Object key) {
		if (key instanceof String) {
			return new DString((String) key);
		} else if (key instanceof Long) {
			return new DLong((Long) key);
		}
		return (IDObject) key;
	}

	public DTreeMap<IDObject, IDObject> getRoot() {
		return (DTreeMap<IDObject, IDObject>) mgr.getRoot();
	}

	/**
	 * Looks the name up with a plain DString. On a miss it stores a new empty map under a
	 * persisted copy of the name, so even a read-only lookup, such as getMap("a.B") the first
	 * time, adds an entry to the root.
	 */
	public <KK extends IDObject, VV extends IDObject> DTreeMap<KK, VV> getMap(
			String name) {
		DTreeMap<IDObject, IDObject> root = getRoot();
		DTreeMap<KK, VV> map = (DTreeMap<KK, VV>) root.get(new DString(name));
		if (map == null) {
			map = DTreeMap.createNew(this.mgr);
			root.put((KK) DString.createNew(this.mgr, name), (VV) map);
		}

		return map;
	}

	/**
	 * The primary key is the value of the key field, or the object itself when getKeyField() is
	 * null. Secondary index maps are keyed by field value, and null field values are skipped.
	 */
	public void addObject(DSimpleCompoundObject object) {
		String key = object.getKeyField();
		this.<DSimpleCompoundObject> getClassIndex(object.getClass()).put(
				key != null ? object.get(new DString(key)) : object, object);
		for (IndexSpec spec : getIndexesForClass(object)) {
			IDObject value = object.get(new DString(spec.getFieldName()));
			if (value != null) {
				DTreeMap<IDObject, DSimpleCompoundObject> map = getMap(spec
						.getMapName());
				map.put(value, object);
			}
		}
	}

	public void deleteObject(DSimpleCompoundObject object) {
		// Links registered for a superclass hold for its subclasses too, as in getLinkImpl.
		HashSet<ClassLink> links = new HashSet<ClassLink>();
		for (Class<?> c = object.getClass(); c != DSimpleCompoundObject.class; c = c.getSuperclass()) {
			if (clazzToLinks.containsKey(c))
				links.addAll(clazzToLinks.get(c));
		}

		// When a class is at both ends of a link, both checks pass and both fields are detached.
		if (links != null) {
			for (ClassLink link : links) {
				if (link.getFrom().getClazz().isInstance(object)) {
					maybeRemoveLink(object, link.getFrom(), link.getTo());
				}

				if (link.getTo().getClazz().isInstance(object)) {
					maybeRemoveLink(object, link.getTo(), link.getFrom());
				}
			}
		}

		removeObject(object);
	}

	/**
	 * The field is removed from the deleted object before its peers are unregistered. A
	 * single-valued link holds the peer directly, and a multi-valued link holds a DTreeMap whose
	 * keys are the peers.
	 */
	private void maybeRemoveLink(DSimpleCompoundObject object,
			ClassLinkEndpoint deletingSide, ClassLinkEndpoint otherSide) {
		DString deleteSideFieldName = new DString(deletingSide.getFieldName());
		IDObject value = object.get(deleteSideFieldName);

		object.remove(deleteSideFieldName);

		if (value instanceof DSimpleCompoundObject) {
			unregisterPeer(object, otherSide.getFieldName(),
					(DSimpleCompoundObject) value, otherSide.isWeak());
		} else if (value instanceof DTreeMap) {
			for (DSimpleCompoundObject otherObject : ((DTreeMap<DSimpleCompoundObject, IDObject>) value)
					.keySet()) {
				unregisterPeer(object, otherSide.getFieldName(), otherObject,
						otherSide.isWeak());
			}
		}
	}

	/**
	 * The peer's field is either a DTreeMap keyed by linked objects or a direct reference. Any
	 * other state prints "inconsistent link" but still lets a cascade go ahead.
	 */
	private void unregisterPeer(DSimpleCompoundObject leftObject,
			String rightFieldName, DSimpleCompoundObject rightObject,
			boolean cascade) {
		DString rightField = new DString(rightFieldName);
		IDObject value = rightObject.get(rightField);
		// The class is compared exactly, so a DTreeMap subclass would fall to the reference
		// comparison below.
		if (value != null && value.getClass() == DTreeMap.class) {
			if (!((DTreeMap<DSimpleCompoundObject, IDObject>) value)
					.removeKey(leftObject)) {
				System.err.println("inconsistent link");
			}
		} else if (value == leftObject) {
			rightObject.remove(rightField);
		} else {
			System.err.println("inconsistent link");
		}

		// The back-reference was cleared just above, so the peer's own deleteObject does not reach
		// this object again, and a cascade on a cycle ends.
		if (cascade) {
			deleteObject(rightObject);
		}
	}

	List<IndexSpec> getIndexesForClass(DSimpleCompoundObject object) {
		ArrayList<IndexSpec> list = indexesByClass.get(object.getClass());
		return list != null ? list : Collections.<IndexSpec> emptyList();
	}

	/**
	 * Returns false for a null object, or when its key field has no value. Secondary entries are
	 * cleaned before the primary one, but the result reflects only the primary removal.
	 */
	public boolean removeObject(DSimpleCompoundObject object) {
		if (object == null) {
			return false;
		}

		// The same key rule as addObject: the key field's value, or the object itself when there
		// is no key field.
		IDObject oldKey = object.getKeyField() == null ? object : object.get(new DString(object.getKeyField()));
		if (oldKey == null)
			return false;

		for (IndexSpec spec : getIndexesForClass(object)) {
			Object value = object.get(new DString(spec.getFieldName()));

			if (value != null) {
				// Secondary entries are removed by field value, only when this object is the one
				// stored under that value.
				DTreeMap<IDObject, DSimpleCompoundObject> map = getMap(spec
						.getMapName());
				if (object.equals(map.get(value)))
					map.remove(value);
			}
		}

		if (getClassIndex(object.getClass()).remove(oldKey) != null)
			return true;
		return false;
	}

	/**
	 * Any Throwable thrown while writing the tables is caught, and its stack trace goes to
	 * error.txt instead of propagating. Files follow the Hashtable's iteration order.
	 */
	public void dump(IOutputStreamFactory os) throws IOException {
		OutputStream stream = null;
		try {
			for (final Map.Entry<Class<? extends DSimpleCompoundObject>, String> fentry : classToTagName
					.entrySet()) {
				dumpFile(os, fentry.getValue() + ".xml", new FileDumper() {
					@Override
					public void dump(XmlWriter writer) {
						DbBase.this.dumpClass(fentry.getKey(), writer);
					}
				});
			}
		} catch (Throwable e) {
			try {
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(
						os.createFile("error.txt"), StringUtils.UTF8));
				e.printStackTrace(writer);
				writer.close();
			} finally {
				if (stream != null) {
					os.closeStream(stream);
				}
			}
		}

	}

	private interface FileDumper {
		void dump(XmlWriter writer) throws IOException;
	}

	/**
	 * The stream is released through the factory's closeStream, not by closing the writer. The
	 * flush before the finally is what pushes the buffered XML out.
	 */
	public void dumpFile(IOutputStreamFactory os, String fileName,
			FileDumper dumper) throws IOException {
		OutputStream stream = null;
		try {
			stream = os.createFile(fileName);
			XmlWriter xml = new XmlWriter(new PrintWriter(
					new OutputStreamWriter(
							stream, StringUtils.UTF8)));
			dumper.dump(xml);
			xml.flush();
		} finally {
			if (stream != null) {
				os.closeStream(stream);
			}
		}
	}

	/**
	 * The class attribute carries the tag name, which importTable uses to find the matching
	 * factory.
	 */
	private void dumpClass(
			Class<? extends DSimpleCompoundObject> clazz, XmlWriter xml) {
		xml.writeStartElement("table", "class",
				classToTagName.get(clazz));
		for (DSimpleCompoundObject object : this.getClassIndex(clazz).values()) {
			object.writeXml(xml);
		}
		xml.writeEndElement("table");
	}

	/**
	 * Locks on the old manager, which createMgr replaces partway through. The file is deleted
	 * between shutDown and createMgr so that the import starts from an empty database. Any failure
	 * is rethrown as an IOException.
	 */
	public synchronized void importDb(File file) throws IOException {
		synchronized (this.mgr) {
			try {
				this.mgr.shutDown(false);
				getDbPathName().delete();
				createMgr();
				// The cached field names are objects of the old file.
				persistentStringsCache.clear();

				Hashtable<String, DOffset> table = new Hashtable<String, DOffset>();

				// Both passes share the table. Only the first pass passes a listener, so addObject
				// indexes each created object once.
				importFile(file, true, table);
				importFile(file, false, table);
			} catch (Throwable e) {
				throw Exceptions.wrap(e, IOException.class);
			}
		}
	}

	private void importFile(File file, boolean firstPass,
			Hashtable<String, DOffset> table) throws Exception {
		ZipInputStream stream = null;
		try {
			stream = new ZipInputStream(new FileInputStream(file));
			// Each zip entry is parsed as one table, whatever its entry name.
			while (stream.getNextEntry() != null) {
				importTable(stream, firstPass, table);
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	private class XmlHandlerListener implements
			org.jallerex.utils.db.DSimpleCompoundObject.XmlHandlerListener {
		@Override
		public void objectCreated(DSimpleCompoundObject o) {
			DbBase.this.addObject(o);
		}
	}

	private void importTable(ZipInputStream stream, final boolean firstPass,
			final Hashtable<String, DOffset> table) throws Exception {
		// The zip stream is wrapped so that the parser's close does not end it. getNextEntry still
		// needs it for the following entries.
		RecursiveDescentSaxHandler.parse(new SuppressCloseInputStream(stream), new ElementHandlerAdapter() {
			@Override
			public IElementHandler startChildElement(String tagName,
					Attributes atts) {
				// A class attribute with no registered factory gives a null factory here.
				if (tagName.equals("table")) {
					DSimpleCompoundObject.XmlHandlerFactory f = tagNameToHandlerFactory
							.get(atts.getValue("class"));
					return f.createHandler(firstPass ? new XmlHandlerListener()
							: null, table, getMgr());
				} else
					throw unexpectedTag(tagName);
			}
		});
	}

	/**
	 * Keeps registration order and every registration, unlike the sets kept by class.
	 */
	protected ArrayList<ClassLink> links = new ArrayList<ClassLink>();

	protected void registerLink(ClassLink link) {
		CollectionUtils.addToHashSetMap(clazzToLinks, link.getFrom().getClazz(),
				link);
		CollectionUtils.addToHashSetMap(clazzToLinks, link.getTo().getClazz(),
				link);

		// The endpoint classes become known classes, which the superclass walks in isLinkStart and
		// isLinkEnd consider.
		knownClasses.add(link.getFrom().getIndexSpec().getClazz());
		knownClasses.add(link.getTo().getIndexSpec().getClazz());

		linkStarts.add(link.getFrom().getIndexSpec());
		linkEnds.add(link.getTo().getIndexSpec());

		links.add(link);
	}

	public ArrayList<ClassLink> getLinks() {
		return links;
	}

	/**
	 * Also matches a spec declared on a known superclass. For example, a start registered on Base
	 * with field f makes isLinkStart(Sub, f) true if Base is known.
	 */
	public boolean isLinkStart(IndexSpec indexSpec) {
		for (Class<? extends DSimpleCompoundObject> c : getAllKnownSuperclasses(indexSpec
				.getClazz())) {
			if (linkStarts.contains(new IndexSpec(c, indexSpec.getFieldName()))) {
				return true;
			}
		}
		return false;
	}

	public boolean isLinkEnd(IndexSpec indexSpec) {
		for (Class<? extends DSimpleCompoundObject> c : getAllKnownSuperclasses(indexSpec
				.getClazz())) {
			if (linkEnds.contains(new IndexSpec(c, indexSpec.getFieldName()))) {
				return true;
			}
		}
		return false;
	}

	private HashSet<Class<? extends DSimpleCompoundObject>> knownClasses = new HashSet<Class<? extends DSimpleCompoundObject>>();
	private HashMap<Class<? extends DSimpleCompoundObject>, Class<? extends DSimpleCompoundObject>> superClasses = new HashMap<Class<? extends DSimpleCompoundObject>, Class<? extends DSimpleCompoundObject>>();

	private HashMap<Class<? extends DSimpleCompoundObject>, Class<? extends DSimpleCompoundObject>[]> allSuperClasses = new HashMap<Class<? extends DSimpleCompoundObject>, Class<? extends DSimpleCompoundObject>[]>();

	/**
	 * The result is cached per class. It lists c itself if c is known, then the known ancestors in
	 * order up to, but not including, DSimpleCompoundObject.
	 */
	private Class<? extends DSimpleCompoundObject>[] getAllKnownSuperclasses(
			Class<? extends DSimpleCompoundObject> c) {
		Class[] array = allSuperClasses.get(c);
		
		if (array == null) {
			ArrayList<Class<? extends DSimpleCompoundObject>> list = new ArrayList<Class<? extends DSimpleCompoundObject>>();
			getAllKnownSuperclasses(list, c);
			array = list.toArray(new Class[list.size()]);
			allSuperClasses.put(c, array);
		}
		
		return array;
	}

	private void getAllKnownSuperclasses(
			ArrayList<Class<? extends DSimpleCompoundObject>> list,
			Class<? extends DSimpleCompoundObject> c) {
		if (knownClasses.contains(c)) {
			list.add(c);
		}
		Class<? extends DSimpleCompoundObject> p = (Class<? extends DSimpleCompoundObject>) c
				.getSuperclass();
		if (p == null || p == (Class<?>) Object.class || p == DSimpleCompoundObject.class) {
			return;
		}
		getAllKnownSuperclasses(list, p);
		return;
	}

	/**
	 * Returns c if it is known, otherwise its nearest known ancestor. A null result (no known
	 * ancestor) is cached too, because the check uses containsKey.
	 */
	private Class<? extends DSimpleCompoundObject> getKnownSuperclass(
			Class<? extends DSimpleCompoundObject> c) {
		if (knownClasses.contains(c)) {
			return c;
		}
		if (superClasses.containsKey(c)) {
			return superClasses.get(c);
		} else {
			Class<? extends DSimpleCompoundObject> p = getKnownSuperclassImpl(c);
			superClasses.put(c, p);
			return p;
		}
	}

	private Class<? extends DSimpleCompoundObject> getKnownSuperclassImpl(
			Class c) {
		Class p = c.getSuperclass();
		if (p == DSimpleCompoundObject.class || p == null || p == Object.class) {
			return null;
		}
		if (knownClasses.contains(p)) {
			return p;
		}
		return getKnownSuperclassImpl(p);
	}

	/**
	 * Registered under the spec's exact class. See indexesByClass.
	 */
	protected void registerIndex(IndexSpec spec) {
		CollectionUtils.addToArrayListMap(indexesByClass, spec.getClazz(), spec);
	}

	/**
	 * Sets both directions of the link. If no registered link fits the two classes, getLink throws
	 * IllegalArgumentException.
	 */
	public void addLinkInstance(final DSimpleCompoundObject from,
			final DSimpleCompoundObject to) {
		ClassLink link = getLink(from.getClass(), to.getClass());
		from.setFieldLink(link.getFrom(), to);
		to.setFieldLink(link.getTo(), from);
	}

	public void removeLinkInstance(DSimpleCompoundObject from,
			DSimpleCompoundObject to) {
		if (from == null || to == null) {
			System.err.println("failed to remove link instance");
			return;
		}

		ClassLink link = getLink(from.getClass(), to.getClass());
		from.removeFieldLink(link.getFrom(), to);
		to.removeFieldLink(link.getTo(), from);
	}

	private ClassLink getLink(Class<? extends DSimpleCompoundObject> classFrom,
			Class<? extends DSimpleCompoundObject> classTo) {
		ClassLink link = getLinkImpl(classFrom, classTo);
		if (link != null) {
			return link;
		} else {
			throw new IllegalArgumentException("unregistered link"
					+ classFrom.getName() + " " + classTo.getName());
		}
	}

	/**
	 * First tries an exact match among classFrom's links. It then widens classFrom through its
	 * superclasses, and after that classTo, stopping below DSimpleCompoundObject.
	 */
	private ClassLink getLinkImpl(
			Class<? extends DSimpleCompoundObject> classFrom,
			Class<? extends DSimpleCompoundObject> classTo) {
		HashSet<ClassLink> set = this.clazzToLinks.get(classFrom);
		// classes without own links fall through to the superclass lookup
		if (set != null) {
			for (ClassLink link : set) {
				if (link.matches(classFrom, classTo)) {
					return link;
				}
			}
		}

		Class classFromAlt = classFrom.getSuperclass();
		if (classFromAlt != DSimpleCompoundObject.class) {
			ClassLink link = getLinkImpl(classFromAlt, classTo);
			if (link != null)
				return link;
		}

		Class classToAlt = classTo.getSuperclass();
		if (classToAlt != DSimpleCompoundObject.class) {
			ClassLink link = getLinkImpl(classFrom, classToAlt);
			if (link != null)
				return link;
		}

		return null;
	}

	public void shutDown() {
		this.mgr.shutDown(true);
	}

	/**
	 * Linear scan of the whole class index. It returns the first object whose field equals value
	 * by DefaultComparator.equal, or null.
	 */
	public <T extends DSimpleCompoundObject> T findValueByField(
			Class<T> clazz, String fieldName, Object value) {
		for (T v : getClassIndex(clazz).values()) {
			if (DefaultComparator.equal(value, v.getField(fieldName))) {
				return v;
			}
		}
		return null;
	}

	public static DbBase getDb(DbMgr mgr) {
		return dbsByMgr.get(mgr);
	}
}
