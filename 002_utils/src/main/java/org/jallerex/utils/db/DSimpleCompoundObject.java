/*
 * A persistent record kept as a tree map from field-name strings to stored values, with subclasses
 * supplying the field names, key field and tag name. setField wraps plain Java values into stored
 * objects, stores field names once per class, and keeps the class index and secondary indexes in
 * step with the new value. Multi-valued fields are nested DTreeMaps used as sets, reached through
 * getMultiFieldValues and TagSet. writeXml exports a record as an object element, and XmlHandler
 * reads it back in two passes over the same document: the first creates records and fills scalar
 * fields while filling an id-to-offset table, and the second resolves object references through
 * that table.
 */
package org.jallerex.utils.db;

import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.NotImplementedException;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public abstract class DSimpleCompoundObject extends DTreeMap<DString, IDObject> implements DCompoundObject {
	/**
	 * Live String-set view of one multi-valued field; every operation reads or writes the record
	 * itself, so changes show up at once in both. remove casts its argument to String and looks it
	 * up through a light DString.
	 */
	public class TagSet extends AbstractSet<String> {
		private String fieldName;

		public TagSet(String fieldName) {
			this.fieldName = fieldName;
		}

		public Iterator<String> iterator() {
			return DSimpleCompoundObject.this.<String>getMultiFieldValues(fieldName).iterator();
		}

		public int size() {
			return getMultiFieldSize(fieldName);
		}

		public boolean add(String s) {
			addToMultiField(fieldName, s);
			return true;
		}

		public boolean remove(Object o) {
			removeFromMultiField(fieldName, new DString((String) o));
			return true;
		}

		public boolean removeAll(Collection<?> c) {
			for (Object s : c) {
				remove(s);
			}
			return true;
		}
	}

	protected DSimpleCompoundObject(DOffset offset) {
		super(offset);
	}
	
	protected DSimpleCompoundObject(DbMgr mgr) {
		super(mgr);
	}

	protected DSimpleCompoundObject(DbMgr mgr, Map<String, ?> map) {
		super(mgr);
		setFields(map);
	}

	/**
	 * Returns a stored DString for a field name so each name is written once. It checks the
	 * database-wide cache first, then the per-class map named after the class plus "#f", and only
	 * then stores a new one. Example: the first setField("title") on a class stores "title" in
	 * that class's map, and later calls hit the cache. The cache is keyed by the text alone.
	 */
	private DString getPersistentString(String string) {
		DbBase db = getDb();
		DString persistent;
		persistent = (DString) db.getPersistentStringsCache().get(string);
		if (persistent == null) {
			DTreeMap<DString, ?> fieldMap = db.getMap(this.getClass()
					.getName()
					+ "#f");
			DTreeMapEntry<DString, ?> entry = fieldMap.getEntry(new DString(
					string));
			if (entry != null) {
				persistent = entry.getKey();
			} else {
				persistent = DString.createNew(db.getMgr(), string);
				fieldMap.put(persistent, null);
			}
			db.getPersistentStringsCache().put(string, persistent);
		}
		return persistent;
	}

	/**
	 * The nested set is created lazily and stored through setField, so the first value also runs
	 * setField's index handling. The value is committed by wrapValue before it is added.
	 */
	public boolean addToMultiField(String fieldName, Object value) {
		IDObject wrapped = wrapValue(value, true);
		DTreeMap<IDObject, ?> map = (DTreeMap<IDObject, ?>) getField(fieldName);
		if (map == null) {
			map = DTreeMap.createNew(offset.getDb());
			setField(fieldName, map);
		}
		return map.add(wrapped);
	}
	
	/**
	 * Returns null when the field has no set yet.
	 */
	public Object removeFromMultiField(String fieldName, IDObject object) {
		DTreeMap<IDObject, ?> map = (DTreeMap<IDObject, ?>) getField(fieldName);
		if (map == null)
			return null;
		return unwrap(map.remove(object));
	}

	/**
	 * Turns blank input into null so that setField removes the field instead of storing it.
	 * Example: "  " removes the field, and " a " stores "a".
	 */
	public void setFieldNoEmpty(String name, String value) {
		if (value != null) {
			value = value.trim();
			if (value.length() == 0) {
				value = null;
			}
		}
		setField(name, value);
	}
	
	/**
	 * Compares against the unwrapped current value and returns early when nothing changes, so an
	 * unchanged value causes no index work. Changing the key field takes the record out of the
	 * database before the change and adds it back afterwards, so it is filed under the new key. A
	 * null value removes the field and writes no index entry.
	 */
	public void setField(String fieldName, Object value) {
		Object oldValue = getField(fieldName);
		if (DefaultComparator.equal(value, oldValue))
			return;
		
		DString persistent = getPersistentString(fieldName);
		
		boolean reAdd = false;
		DTreeMap<IDObject, IDObject> indexToReAdd = null;
		DbBase db = getDb();
		if (fieldName.equals(getKeyField())) {
			if (db.removeObject(this))
				reAdd = true;
		}
		// Only a record that stands in its class index has secondary index entries to keep up.
		IDObject indexKey = getKeyField() == null ? this : getFieldRaw(getKeyField());
		boolean indexed = indexKey != null && db.getClassIndex(getClass()).get(indexKey) != null;
		for (IndexSpec indexSpec : db.getIndexesForClass(this)) {
			if (indexed && fieldName.equals(indexSpec.getFieldName())) {
				DTreeMap<IDObject, IDObject> map = db.getMap(indexSpec.getMapName());
				// The old index entry is dropped only when it points at this record, so another
				// record that shares the old value keeps its entry.
				if (oldValue != null && equals(map.get(getFieldRaw(fieldName))))
					map.remove(getFieldRaw(fieldName));
				indexToReAdd = map;
			}
		}
		IDObject wrapped = wrapValue(value, true);
		
		if (wrapped != null)
			put(persistent, wrapped);
		else
			remove(persistent);
		// The index entry is written only after the field is stored.
		if (indexToReAdd != null && wrapped != null) {
			indexToReAdd.put(wrapped, this);
		}
		if (reAdd) {
			db.addObject(this);
		}
	}

	/**
	 * String becomes DString through createNew, so long text becomes DHugeString. Any Number
	 * becomes DLong through longValue, so 2.7 is stored as 2. Date becomes DLong holding epoch
	 * milliseconds. An IDObject passes through, and a light one is committed when persistent is
	 * true. Any other type throws IllegalArgumentException.
	 */
	private IDObject wrapValue(Object value, boolean persistent) {
		if (value == null)
			return null;
		if (value instanceof String) {
			return DString.createNew(offset.getDb(), (String) value);
		}
		if (value instanceof Number) {
			return DLong.createNew(offset.getDb(), ((Number) value).longValue());
		}
		if (value instanceof Date) {
			return DLong.createNew(offset.getDb(), ((Date) value).getTime());
		}
		if (value instanceof IDObject) {
			IDObject dvalue = (IDObject) value;
			if (persistent && dvalue instanceof ILightObject) {
				ILightObject light = (ILightObject) dvalue;
				if (light.isLight()) {
					light.commit(offset.getDb());
				}
			}
			return dvalue;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Keys missing from getFieldNames are skipped without error, and each accepted key goes
	 * through setField.
	 */
	public void setFields(Map<String, ?> data) {
		HashSet<String> allowedFields = new HashSet<String>(Arrays.asList(getFieldNames()));
		for (Map.Entry<String, ?> entry : data.entrySet()) {
			String key = entry.getKey();
			if (allowedFields.contains(key)) {
				setField(key, entry.getValue());
			}
		}
	}

	public Object getField(String fieldName) {
		IDObject value = getFieldRaw(fieldName);
		return unwrap(value);
	}

	/**
	 * DString and DLong become String and Long. Nested maps, lists, records and null are returned
	 * as they are, which is why callers cast getField results to DTreeMap.
	 */
	public static Object unwrap(IDObject value) {
		if (value instanceof DString) {
			return ((DString) value).getValue();
		}
		if (value instanceof DHugeString) {
			return ((DHugeString) value).getValue();
		}
		if (value instanceof DLong) {
			return new Long(((DLong) value).getValue());
		}
		return value;
	}

	public int getMultiFieldSize(String fieldName) {
		DTreeMap value = (DTreeMap) getFieldRaw(fieldName);
		return value != null ? value.size() : 0;
	}
	
	public boolean multiFieldContainsValue(String fieldName, IDObject value) {
		DTreeMap map = (DTreeMap) getFieldRaw(fieldName);
		return map != null ? map.containsKey(value) : false;
	}
	
	/**
	 * Each iterator call reads the field again, so a view made before the field existed still sees
	 * values added later. An absent field iterates as empty. Removing through the iterator deletes
	 * the key from the nested map.
	 */
	public <T> Collection<T> getMultiFieldValues(final String fieldName) {
		return new AbstractCollection<T>() {
			@Override
			public Iterator<T> iterator() {
				DTreeMap<IDObject, ?> value = (DTreeMap<IDObject, ?>) getFieldRaw(fieldName);
				final Iterator<IDObject> iterator = value != null ? value.keySet().iterator() : (Iterator<IDObject>) Collections.EMPTY_SET.iterator();
				return new Iterator<T>() {
					public void remove() {
						iterator.remove();
					}
					
					public boolean hasNext() {
						return iterator.hasNext();
					}

					public T next() {
						return (T) unwrap(iterator.next());
					}
					
				};
			}
			
			@Override
			public boolean add(T e) {
				return addToMultiField(fieldName, wrapValue(e, true));
			}
			
			@Override
			public boolean remove(Object o) {
				DTreeMap<IDObject, ?> map = (DTreeMap<IDObject, ?>) getField(fieldName);
				if (map == null)
					return false;
				return map.removeKey(wrapValue(o, true));
			}
			
			@Override
			public int size() {
				DTreeMap<IDObject, ?> map = (DTreeMap<IDObject, ?>) getFieldRaw(fieldName);
				return map != null ? map.size() : 0;
			}
		};
	}

	/**
	 * An absent field gives -1. A non-Long value fails the cast.
	 */
	public long getLongField(String fieldName) {
		Long value = (Long) getField(fieldName);
		return value != null ? value.longValue() : -1;
	}

	public IDObject getFieldRaw(String fieldName) {
		return get(new DString(fieldName));
	}

	/**
	 * Field keys are copied into an array before the loop. Fields that start a link are skipped,
	 * because import rebuilds links from the link end in setObjectField. String values are written
	 * as element text; longs and references are written in a value attribute, and a reference is
	 * written as the target's offset.
	 */
	public void writeXml(XmlWriter writer) {
		writer.writeStartElement("object", "id", getOffset().toString());
		for (DString dfield : keySet().toArray(new DString[size()])) {
			String field = dfield.getValue();
			if (getDb().isLinkStart(new IndexSpec(getClass(), field)))
				continue;
			Object value = getField(field);
			// Records are DTreeMaps too, so only a nested map that is not a record is written as a
			// set.
			if (value instanceof DTreeMap && !(value instanceof DSimpleCompoundObject)) {
				writeSetEntry(writer, field, (DTreeMap) value);
			} else if (value instanceof GenericList) {
				writeListEntry(writer, field, (GenericList<IDObject>) value);
			} else if (value != null) {
				if (value instanceof String) {
					writer.writeElement("field", new String[]{"name", "type"}, new String[]{field, getType(value)},
							(String) value);
				} else {
					writer.writeElement("field", new String[]{"name", "type", "value"},
							new String[]{field, getType(value), getValueAsString(value)});
				}
			}
		}
		writer.writeEndElement("object");
	}

	private void writeListEntry(XmlWriter writer, String fieldName, GenericList<IDObject> list) {
		if (list.isEmpty())
			return;
		// The element type comes from the first entry that is not null. An empty list writes
		// nothing.
		Object first = null;
		for (Iterator<IDObject> i = list.iterator(); first == null && i.hasNext();)
			first = unwrap(i.next());
		// When every slot is null, getType(null) gives "object".
		writer.writeStartElement("list", "name", fieldName, "type", getType(first));
		for (IDObject dvalue : list) {
			Object value = unwrap(dvalue);
			if (value == null) {
				// A null slot is written as <null />, which importDb reads back as null.
				writer.writeElement("null");
			} else if (value instanceof String) {
				writer.writeElement("field", (String) value);
			} else {
				writer.writeElement("field", "value", getValueAsString(value));
			}
		}
		writer.writeEndElement("list");
	}
	
	private void writeSetEntry(XmlWriter writer, String fieldName, DTreeMap<IDObject, ?> map) {
		if (map.isEmpty())
			return;
		// The element type is taken from the first key alone, so the set's values are taken to
		// share one type.
		writer.writeStartElement("set", "name", fieldName, "type", getType(unwrap(map.keySet().iterator().next())));
		for (IDObject dvalue : map.keySet()) {
			Object value = unwrap(dvalue);
			if (value instanceof String) {
				writer.writeElement("field", (String) value);
			} else {
				writer.writeElement("field", "value", getValueAsString(value));
			}
		}
		writer.writeEndElement("set");
	}
	
	/**
	 * Anything that is not a String or a Long, null included, is tagged "object".
	 */
	private String getType(Object value) {
		if (value instanceof String)
			return "string";
		if (value instanceof Long)
			return "long";
		return "object";
	}

	private String getValueAsString(Object value) {
		if (value instanceof String)
			return value.toString();
		if (value instanceof Long)
			return value.toString();
		// A reference is written as its offset, which the importer maps back through the id table.
		return ((IDObject) value).getOffset().toString();
	}

	protected abstract String getTagName();

	protected abstract String[] getFieldNames();

	protected abstract String getKeyField();

	/**
	 * Returns the value of the field named by getKeyField, unwrapped.
	 */
	public Object getKeyValue() {
		return getField(getKeyField());
	}

	/**
	 * Lists the fields from getFieldNames one per line as "name = value". A nested record is shown
	 * only by its short class name.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String fields[] = getFieldNames();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				buffer.append("\n");
			buffer.append(fields[i]);
			buffer.append(" = ");
			Object value = getField(fields[i]);
			buffer.append(value instanceof DSimpleCompoundObject ? ClassUtils.getShortClassName(value.getClass()) : String.valueOf(value));
		}
		return buffer.toString();
	}

	public void setField(Attributes attributes) {
		String fieldName = attributes.getValue("name");
		String type = attributes.getValue("type");
		String value = attributes.getValue("value");
		setField(fieldName, decodeValue(type, value));
	}
	
	/**
	 * "string" returns the text unchanged, and "long" parses it, throwing NumberFormatException on
	 * bad input. "object" cannot be decoded here, because references are resolved through the id
	 * table in the second pass. A missing or unknown type throws IllegalArgumentException.
	 */
	static Object decodeValue(String type, String value) {
		if ("string".equals(type))
			return value;
		if ("long".equals(type))
			return new Long(Long.parseLong(value));
		if ("object".equals(type))
			throw new NotImplementedException();
		throw new IllegalArgumentException();
	}
	
	/**
	 * Hands the element text on when the element ends, so an empty element gives "".
	 */
	private static class TextHandler extends ElementHandlerAdapter {
		private final Consumer<String> consumer;
		private String text = "";

		TextHandler(Consumer<String> consumer) {
			this.consumer = consumer;
		}

		@Override
		public void characters(String characters) {
			text = characters;
		}

		@Override
		public void endElement(String tagName) {
			consumer.accept(text);
		}
	}

	/**
	 * Reads the object elements of one record type. object is the record currently being read, and
	 * table maps XML ids to offsets: the first pass fills it and the second pass reads it, so the
	 * passes must run in that order over the same input.
	 */
	protected static abstract class XmlHandler extends ElementHandlerAdapter {
		private XmlHandlerListener listener;
		DSimpleCompoundObject object;
		Hashtable<String, DOffset> table;
		protected DbMgr db;

		public XmlHandler(XmlHandlerListener listener, Hashtable<String, DOffset> table, DbMgr db) {
			this.listener = listener;
			this.table = table;
			this.db = db;
		}

		/**
		 * A handler built with a listener runs the first pass, and one built without a listener
		 * runs the second.
		 */
		final boolean isFirstPass() {
			if (listener != null)
				return true;
			return false;
		}
		
		@Override
		public IElementHandler startChildElement(String tagName, final Attributes attributes) {
			if ("object".equals(tagName)) {
				String id = attributes.getValue("id");
				// The first pass creates a new record and registers its offset under the XML id.
				// The second pass looks up that same record to add references.
				if (isFirstPass()) {
					object = createObject();
					table.put(id, object.getOffset());
				} else {
					object = (DSimpleCompoundObject) table.get(id).get();
				}
				return new ElementHandlerAdapter() {

					@Override
					public IElementHandler startChildElement(String tagName, final Attributes attributes) {
						final String type = attributes.getValue("type");
						final boolean isObject = "object".equals(type);
						final String fieldName = attributes.getValue("name");
						// Scalar fields are set in the first pass, and references in the second.
						// Strings come from the element text, and other scalars from the value
						// attribute.
						if ("field".equals(tagName)) {
							if (isObject) {
								if (!isFirstPass()) {
									setObjectField(fieldName, attributes.getValue("value"), false);
								}
							} else {
								if (isFirstPass()) {
									if ("string".equals(type)) {
										return new TextHandler(text -> object.setField(fieldName, text));
									}
									object.setField(attributes);
								}
							}
							return NOP;
						} else if ("set".equals(tagName)) {
							return new ElementHandlerAdapter() {
								@Override
								public IElementHandler startChildElement(String tagName, Attributes attributes) {
									if ("field".equals(tagName)) {
										if (isObject) {
											if (!isFirstPass()) {
												setObjectField(fieldName, attributes.getValue("value"), true);
											}
										} else if (isFirstPass()) {
											// The type is the set's; strings are the element text.
											if ("string".equals(type)) {
												return new TextHandler(text -> object.addToMultiField(fieldName, text));
											}
											object.addToMultiField(fieldName, decodeValue(type, attributes.getValue("value")));
										}
										return NOP;
									}
									throw unexpectedTag(tagName);
								}
							};
						} else if ("list".equals(tagName)) {
							// A list is made in the pass that can fill it: scalars in the first,
							// object references in the second.
							if (isObject == isFirstPass())
								return NOP;
							// The new list replaces any value the field had. Because each list is
							// built in only one pass, no list is built twice.
							final GenericList<IDObject> list = GenericList.createNew(db);
							object.setField(fieldName, list);
							return new ElementHandlerAdapter() {
								@Override
								public IElementHandler startChildElement(String tagName, final Attributes attributes) {
									if ("null".equals(tagName)) {
										list.add(null);
										return NOP;
									}
									if (!"field".equals(tagName))
										throw unexpectedTag(tagName);
									if (isObject) {
										// A reference to an unknown id adds a null slot, so later
										// elements keep their positions.
										DOffset offset = table.get(attributes.getValue("value"));
										list.add(offset != null ? offset.get() : null);
									} else if ("string".equals(type)) {
										return new TextHandler(text -> list.add(DString.createNew(db, text)));
									} else {
										list.add(object.wrapValue(decodeValue(type, attributes.getValue("value")), true));
									}
									return NOP;
								}
							};
						}
						throw unexpectedTag(tagName);
					}
					
					// An id missing from the table is reported on standard error and skipped. A
					// field that is a link end is recorded through addLinkInstance instead of
					// being set directly.
					final void setObjectField(String fieldName, String sValue, boolean multi) {
						DOffset offset = table.get(sValue);
						if (offset == null) {
							System.err.println("broken link: " + object.getOffset()
									+ "#" + fieldName + "=" + sValue);
							return;
						}
						DSimpleCompoundObject value = (DSimpleCompoundObject) offset.get();
						DbBase dbb = DbBase.getDb(db);
						if (dbb.isLinkEnd(new IndexSpec(object.getClass(), fieldName))) {
							dbb.addLinkInstance(value, object);
						} else {
							if (multi) {
								object.addToMultiField(fieldName, value);
							} else {
								object.setField(fieldName, value);
							}
						}
					}
					
				};
			}
			throw unexpectedTag(tagName);
		}

		@Override
		public void endChildElement(String tagName) {
			if (listener != null) {
				listener.objectCreated(object);
			}
		}

		protected abstract DSimpleCompoundObject createObject();

		protected abstract String getTagName();
	}

	/**
	 * Joins a tag name and record class to a maker of the XmlHandler that reads that tag.
	 */
	protected static interface XmlHandlerFactory {
		String getTagName();
		XmlHandler createHandler(XmlHandlerListener listener, Hashtable<String, DOffset> table, DbMgr db);
		Class<? extends DSimpleCompoundObject> getHostClass();
	}

	public static interface XmlHandlerListener {
		void objectCreated(DSimpleCompoundObject object);
	}

	/**
	 * Writes through put, not setField, so no equality check or index work runs. A multiple link
	 * adds the peer as a key of a nested set. A single link throws when the field is already set.
	 */
	void setFieldLink(ClassLinkEndpoint linkSpec, DSimpleCompoundObject peer) {
		if (linkSpec.isMultiple()) {
			DTreeMap<IDObject, ?> map = (DTreeMap<IDObject, ?>) get(new DString(linkSpec.getFieldName()));
			if (map == null) {
				map = DTreeMap.createNew(offset.getDb());
				put(getPersistentString(linkSpec.getFieldName()), map);
			}
			map.put(peer, null);
		} else {
			if (get(new DString(linkSpec.getFieldName())) != null)
				throw new IllegalStateException("link already established");
			put(getPersistentString(linkSpec.getFieldName()), peer);
		}
	}

	/**
	 * A single link is removed by dropping the field. A multiple link removes only this peer from
	 * its set.
	 */
	void removeFieldLink(ClassLinkEndpoint linkSpec, DSimpleCompoundObject peer) {
		if (linkSpec.isMultiple()) {
			DTreeMap<IDObject, ?> map = (DTreeMap<IDObject, ?>) get(new DString(linkSpec.getFieldName()));
			if (map != null)
				map.remove(peer);
		} else {
			remove(getPersistentString(linkSpec.getFieldName()));
		}
	}
	
	/**
	 * Light values are committed before storing. A light key that matches an existing entry only
	 * replaces that entry's value, so a lookup key such as new DString("x") is never stored. A
	 * light key with no match is committed and then inserted.
	 */
	public IDObject put(DString key, IDObject value) {
		value = (IDObject) maybeCommit(value);
		if (key.isLight()) {
			DTreeMapEntry<DString, IDObject> entry = getEntry(key);
			if (entry != null) {
				return entry.setValue(value);
			}
			key = maybeCommit(key);
		}
		return super.put(key, value);
	}

	private <T extends IDObject> T maybeCommit(T value) {
		if (value instanceof ILightObject) {
			ILightObject ivalue = (ILightObject) value;
			if (ivalue.isLight()) {
				return (T) ivalue.commit(getOffset().getDb());
			}
		}
		return value;
	}

	protected DbBase getDb() {
		return DbBase.getDb(offset.getDb());
	}

	/**
	 * Formats the stored epoch milliseconds. A missing field reads as -1, one millisecond before
	 * the epoch.
	 */
	public String getDate(Locale locale, String field) {
		return getDate(locale, getDate(field));
	}

	/**
	 * Uses the "dd. MMMM, yyyy" pattern with month names in the given locale.
	 */
	public String getDate(Locale locale, Date date) {
		return new SimpleDateFormat("dd. MMMM, yyyy", locale).format(date);
	}

	public Date getDate(String field) {
		return new Date(getLongField(field));
	}
}
