/*
 * Runs TestDb through several scenarios: storing and reopening records, secondary index upkeep,
 * deletion along weak links, and an XML dump imported back from a zip. Each test uses its own
 * database file in a temporary folder and shuts it down at the end.
 */
package org.jallerex.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jallerex.utils.db.TestDb.Person;
import org.jallerex.utils.db.TestDb.Pet;
import org.jallerex.utils.io.ZipOutputStreamFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbBaseTest {
	@TempDir
	File dir;

	/**
	 * The fields are set before addObject, so the name key and the city index entry are registered
	 * when the record is added.
	 */
	private static Person person(TestDb db, String name, String city) {
		Person p = new Person(db.getMgr());
		p.setField("name", name);
		p.setField("city", city);
		db.addObject(p);
		return p;
	}

	@Test
	void storesReopensAndFindsRecords() throws Exception {
		File file = new File(dir, "test.db");
		TestDb db = new TestDb(file);
		DbMgr mgr = db.getMgr();
		// A note of 40000 non-ASCII characters checks that a very long string is stored and read
		// back whole.
		StringBuilder huge = new StringBuilder();
		for (int i = 0; i < 40000; i++)
			huge.append('\u010d');
		for (int i = 0; i < 300; i++) {
			// Every seventh person gets "city" + i and the rest "city" + (1000 + i). So p21 gets
			// city21, p22 city1022 and p23 city1023.
			Person p = person(db, "p" + i, "city" + (i % 7 == 0 ? i : 1000 + i));
			p.setField("age", i);
		}
		Person anna = db.getInstanceFromIndex(Person.class, "p21");
		anna.setField("note", huge.toString());
		anna.setField("data", DBinary.createNew(mgr, new byte[] { 1, 2, 3 }));
		anna.addToMultiField("tags", "b");
		anna.addToMultiField("tags", "a");
		GenericList<DString> list = GenericList.createNew(mgr);
		for (int i = 0; i < 10; i++)
			list.add(DString.createNew(mgr, "e" + i));
		list.add(null);
		anna.setField("list", list);
		anna.setField("city", "Brno");
		// The raw put of a DLong replaces the age set earlier through setField.
		anna.put(new DString("age"), new DLong(99));
		// Every even-numbered person is removed, leaving the 150 odd ones.
		for (int i = 0; i < 300; i += 2)
			db.removeObject(db.getInstanceFromIndex(Person.class, "p" + i));
		db.shutDown();

		db = new TestDb(file);
		assertEquals(150, db.getClassIndex(Person.class).size());
		List<Object> names = new ArrayList<Object>();
		for (Person p : db.getClassIndex(Person.class).values())
			names.add(p.getField("name"));
		// The class index is ordered by key, and "p1" sorts first.
		assertEquals("p1", names.get(0));
		assertNull(db.getInstanceFromIndex(Person.class, "p20"));
		Person p = (Person) db.getInstanceFromIndex(TestDb.CITY, "Brno");
		assertEquals("p21", p.getField("name"));
		// city21 is gone because p21 moved to Brno. city14 and city1022 are gone because p14 and
		// p22 were removed. city1023 still leads to p23.
		assertNull(db.getInstanceFromIndex(TestDb.CITY, "city21"));
		assertNull(db.getInstanceFromIndex(TestDb.CITY, "city14"));
		assertNull(db.getInstanceFromIndex(TestDb.CITY, "city1022"));
		assertEquals("p23", ((Person) db.getInstanceFromIndex(TestDb.CITY, "city1023")).getField("name"));
		assertEquals(99L, p.getLongField("age"));
		assertEquals(huge.toString(), p.getField("note"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((DBinary) p.getField("data")).getData());
		// The tags were added as "b" then "a" but come back as "a", "b".
		assertEquals(Arrays.asList("a", "b"), new ArrayList<Object>(p.getMultiFieldValues("tags")));
		GenericList<?> l = (GenericList<?>) p.getField("list");
		assertEquals(11, l.size());
		assertEquals("e9", l.get(9).toString());
		// The null element keeps its place at index 10.
		assertNull(l.get(10));
		db.shutDown();
	}

	@Test
	void secondaryIndexFollowsFieldChangesOfStoredRecordsOnly() throws Exception {
		TestDb db = new TestDb(new File(dir, "index.db"));
		Person added = person(db, "a", null);
		// The index follows a change to a record that has already been added. The record that was
		// never added is not indexed under either city.
		added.setField("city", "Brno");
		Person loose = new Person(db.getMgr());
		loose.setField("name", "b");
		loose.setField("city", "Praha");
		loose.setField("city", "Olomouc");
		assertSame(added, db.getInstanceFromIndex(TestDb.CITY, "Brno"));
		assertNull(db.getInstanceFromIndex(TestDb.CITY, "Olomouc"));
		// removing a record keeps the entry of a later one with the same value
		Person twin = person(db, "c", "Brno");
		db.removeObject(added);
		assertSame(twin, db.getInstanceFromIndex(TestDb.CITY, "Brno"));
		// so does moving a record away from a value that a later one holds
		Person third = person(db, "d", "Brno");
		twin.setField("city", "Praha");
		assertSame(third, db.getInstanceFromIndex(TestDb.CITY, "Brno"));
		db.shutDown();
	}

	/**
	 * addLinkInstance joins the owner's "pets" to the pet's "owner", as the later checks on both
	 * sides show.
	 */
	private static Pet pet(TestDb db, Person owner, String name) {
		Pet pet = new Pet(db.getMgr());
		pet.setField("name", name);
		db.addObject(pet);
		db.addLinkInstance(owner, pet);
		return pet;
	}

	@Test
	void deletingARecordDeletesItsWeakLinkedPeers() throws Exception {
		TestDb db = new TestDb(new File(dir, "links.db"));
		Person anna = person(db, "Anna", "Brno");
		Person ben = person(db, "Ben", "Praha");
		Pet rex = pet(db, anna, "Rex");
		pet(db, anna, "Tom");
		Pet fido = pet(db, ben, "Fido");
		// The Dog is linked to Ben and then deleted, which takes it out of Ben's pets and leaves
		// only Fido.
		Pet dog = new TestDb.Dog(db.getMgr());
		db.addObject(dog);
		db.addLinkInstance(ben, dog);
		db.deleteObject(dog);
		assertEquals(1, ben.getMultiFieldSize("pets"));
		assertSame(anna, rex.getField("owner"));
		assertEquals(2, anna.getMultiFieldSize("pets"));

		// Deleting Anna also deletes Rex and Tom, and removes their name index entries along with
		// Anna's key and city entries. Only Fido is left.
		db.deleteObject(anna);
		assertEquals(1, db.getClassIndex(Pet.class).size());
		assertSame(fido, db.getClassIndex(Pet.class).values().iterator().next());
		assertNull(db.getInstanceFromIndex(Person.class, "Anna"));
		assertNull(db.getInstanceFromIndex(TestDb.CITY, "Brno"));
		assertNull(db.getInstanceFromIndex(TestDb.PET_NAME, "Rex"));
		assertSame(fido, db.getInstanceFromIndex(TestDb.PET_NAME, "Fido"));
		db.shutDown();
	}

	@Test
	void dumpsAsXmlAndImportsTheZipBack() throws Exception {
		File file = new File(dir, "dump.db");
		TestDb db = new TestDb(file);
		// A name with <, & and > checks that escaping survives the XML round trip.
		Person anna = person(db, "Anna <&>", "Brno");
		anna.setField("age", 42);
		GenericList<DString> list = GenericList.createNew(db.getMgr());
		// The list holds a null and an empty string among its values, and both must come back in
		// place.
		list.add(null);
		for (String s : new String[] { "c", "", "a" })
			list.add(DString.createNew(db.getMgr(), s));
		anna.setField("list", list);
		anna.addToMultiField("tags", "x y");
		anna.addToMultiField("tags", "z");
		anna.addToMultiField("tags", "");
		pet(db, anna, "Rex");
		// Ben's empty city is still indexed and is found by "" after the import.
		pet(db, person(db, "Ben", ""), "Fido");
		File zip = new File(dir, "dump.zip");
		ZipOutputStreamFactory out = new ZipOutputStreamFactory(zip);
		db.dump(out);
		out.close();

		// The counts after import and reopening are still two persons and two pets.
		db.importDb(zip);
		db.shutDown();
		db = new TestDb(file);
		assertEquals(2, db.getClassIndex(Person.class).size());
		Person p = (Person) db.getInstanceFromIndex(TestDb.CITY, "Brno");
		assertEquals("Anna <&>", p.getField("name"));
		// The age set as an int comes back as a Long.
		assertEquals(42L, p.getField("age"));
		// The tags come back sorted, with the empty string first.
		assertEquals(Arrays.asList("", "x y", "z"), new ArrayList<Object>(p.getMultiFieldValues("tags")));
		assertEquals("[null, c, , a]", Arrays.toString(((GenericList<?>) p.getField("list")).toArray()));
		assertEquals("Ben", ((Person) db.getInstanceFromIndex(TestDb.CITY, "")).getField("name"));
		assertEquals(1, p.getMultiFieldSize("pets"));
		Pet rex = (Pet) p.getMultiFieldValues("pets").iterator().next();
		assertEquals("Rex", rex.getField("name"));
		assertSame(p, rex.getField("owner"));
		assertEquals(2, db.getClassIndex(Pet.class).size());
		db.shutDown();
	}
}
