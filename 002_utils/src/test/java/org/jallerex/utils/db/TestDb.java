/*
 * Builds a small DbBase database for the db tests. The constructor registers the XML factories of
 * two record types, two secondary indexes and one link. createMgr opens a DbMgr on the file and
 * registers a loader for each stored class, so records read from disk come back as Person, Pet or
 * Dog. Each record class names its XML tag, its field names and the key field that keys its class
 * index.
 */
package org.jallerex.utils.db;

import java.io.File;
import java.util.Hashtable;

/**
 * A database of persons, keyed by name with an index on city, and of their pets, which have no
 * key, are indexed by name and go when their owner goes (a weak link end).
 */
class TestDb extends DbBase {
	/**
	 * Looking up CITY finds a Person by its city, and PET_NAME finds a Pet by its name.
	 */
	static final IndexSpec CITY = new IndexSpec(Person.class, "city");
	static final IndexSpec PET_NAME = new IndexSpec(Pet.class, "name");
	/**
	 * The link joins Person's "pets" field with Pet's "owner" field.
	 */
	static final ClassLink PETS = new ClassLink(new ClassLinkEndpoint(Person.class, "pets", true),
			new ClassLinkEndpoint(Pet.class, "owner", false, true));

	private File file;

	/**
	 * The path goes to DbBase as a string, and getDbPathName later reads it back through getKey.
	 */
	TestDb(File file) throws DbInitException {
		super(file.getPath());
		registerClass(new Person.Factory());
		registerClass(new Pet.Factory());
		registerIndex(CITY);
		registerIndex(PET_NAME);
		registerLink(PETS);
	}

	@Override
	protected File getDbPathName() {
		return new File(getKey());
	}

	@Override
	protected void createMgr() throws DbInitException {
		// A loader is registered for Dog as well, though only Person and Pet have XML factories.
		// The database also records itself in db and maps the new manager to itself in dbsByMgr.
		mgr = new DbMgr(getDbPathName());
		mgr.registerLoader(new Person.Load());
		mgr.registerLoader(new Pet.Load());
		mgr.registerLoader(new Dog.Load());
		db = this;
		dbsByMgr.put(mgr, this);
	}

	/**
	 * The key field is "name", so the Person class index is looked up by name, for example "p21".
	 */
	static class Person extends DSimpleCompoundObject {
		Person(DOffset offset) {
			super(offset);
		}

		Person(DbMgr mgr) {
			super(mgr);
		}

		protected String getTagName() {
			return "person";
		}

		protected String[] getFieldNames() {
			return new String[] { "name", "city", "age" };
		}

		protected String getKeyField() {
			return "name";
		}

		static class Load implements DbMgrObjectLoader {
			/**
			 * The record is created at its stored offset, and loadImpl then reads its fields from
			 * f.
			 */
			public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws java.io.IOException {
				Person p = new Person(offset);
				p.loadImpl(db, f);
				return p;
			}

			public Class<? extends IDObject> getHostClass() {
				return Person.class;
			}
		}

		/**
		 * During import, each "person" element gets a handler that creates a new Person in the
		 * handler's database.
		 */
		static class Factory implements XmlHandlerFactory {
			public String getTagName() {
				return "person";
			}

			public XmlHandler createHandler(XmlHandlerListener listener, Hashtable<String, DOffset> table, DbMgr db) {
				return new XmlHandler(listener, table, db) {
					protected DSimpleCompoundObject createObject() {
						return new Person(this.db);
					}

					protected String getTagName() {
						return "person";
					}
				};
			}

			public Class<? extends DSimpleCompoundObject> getHostClass() {
				return Person.class;
			}
		}
	}

	/**
	 * With no key field, pets are reached through the PET_NAME index or their owner's "pets"
	 * field.
	 */
	static class Pet extends DSimpleCompoundObject {
		Pet(DOffset offset) {
			super(offset);
		}

		Pet(DbMgr mgr) {
			super(mgr);
		}

		protected String getTagName() {
			return "pet";
		}

		protected String[] getFieldNames() {
			return new String[] { "name" };
		}

		protected String getKeyField() {
			return null;
		}

		static class Load implements DbMgrObjectLoader {
			public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws java.io.IOException {
				Pet p = new Pet(offset);
				p.loadImpl(db, f);
				return p;
			}

			public Class<? extends IDObject> getHostClass() {
				return Pet.class;
			}
		}

		static class Factory implements XmlHandlerFactory {
			public String getTagName() {
				return "pet";
			}

			public XmlHandler createHandler(XmlHandlerListener listener, Hashtable<String, DOffset> table, DbMgr db) {
				return new XmlHandler(listener, table, db) {
					protected DSimpleCompoundObject createObject() {
						return new Pet(this.db);
					}

					protected String getTagName() {
						return "pet";
					}
				};
			}

			public Class<? extends DSimpleCompoundObject> getHostClass() {
				return Pet.class;
			}
		}
	}

	/**
	 * A kind of pet: it takes part in the link registered for Pet.
	 */
	static class Dog extends Pet {
		Dog(DOffset offset) {
			super(offset);
		}

		Dog(DbMgr mgr) {
			super(mgr);
		}

		/**
		 * Both methods are overridden so that stored dogs load as Dog with Dog as their host
		 * class, rather than as plain Pet.
		 */
		static class Load extends Pet.Load {
			public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws java.io.IOException {
				Dog d = new Dog(offset);
				d.loadImpl(db, f);
				return d;
			}

			public Class<? extends IDObject> getHostClass() {
				return Dog.class;
			}
		}
	}
}
