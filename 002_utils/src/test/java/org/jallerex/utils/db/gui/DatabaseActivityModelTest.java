/*
 * Checks that an activity model built over a fresh database manager has a value in column 1 for
 * every row after 100 string-to-long entries are put into the root and committed. It also checks
 * that row 9 still reads "0", and that after a pause the queue in row 11, column 2 holds a
 * positive first entry.
 */
package org.jallerex.utils.db.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.jallerex.utils.db.DLong;
import org.jallerex.utils.db.DString;
import org.jallerex.utils.db.DbMgr;
import org.jallerex.utils.lang.FixedLengthLongQueue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseActivityModelTest {
	@TempDir
	File dir;

	@Test
	void showsLiveCountersAndHistory() throws Exception {
		DbMgr mgr = new DbMgr(new File(dir, "a.db"));
		// A dialog is built and disposed on the same manager before the model exists, and the
		// model is still expected to report values afterwards.
		new DatabaseActivityDialog(null, mgr).dispose();
		DatabaseActivityModel model = new DatabaseActivityModel(mgr);
		for (int i = 0; i < 100; i++)
			mgr.getRoot().put(DString.createNew(mgr, "k" + i), DLong.createNew(mgr, i));
		mgr.commit();
		for (int row = 0; row < model.getRowCount(); row++)
			assertNotNull(model.getValueAt(row, 1), (String) model.getValueAt(row, 0));
		assertEquals("0", model.getValueAt(9, 1));
		// The 1.5 second pause gives the history queue time to take at least one sample before it
		// is read.
		Thread.sleep(1500);
		FixedLengthLongQueue writes = (FixedLengthLongQueue) model.getValueAt(11, 2);
		assertTrue(writes.size() > 0);
		assertTrue(writes.get(0) > 0);
		mgr.shutDown(false);
	}
}
