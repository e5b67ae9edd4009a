/*
 * Checks that an empty GenericList, held by a DbMgr over a MemoryRandomAccessFile, answers -1 from
 * indexOf and lastIndexOf and false from remove for a string it never held.
 */
package org.jallerex.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DListTest {
	@TempDir
	File dir;

	@Test
	void anEmptyListFindsAndRemovesNothing() throws Exception {
		DbMgr mgr = new DbMgr(new MemoryRandomAccessFile(new File(dir, "l.db").getPath()));
		GenericList<DString> list = GenericList.createNew(mgr);
		DString s = DString.createNew(mgr, "a");
		assertEquals(-1, list.indexOf(s));
		assertEquals(-1, list.lastIndexOf(s));
		assertFalse(list.remove(s));
	}
}
