/*
 * Checks that shift adds minutes to a readable time (9:50 plus 15 gives 10:05) and leaves a null
 * or unreadable time exactly as it was.
 */
package jmgr.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class ScheduleItemTest {
	@Test
	void shiftLeavesAMissingOrUnreadableTime() {
		ScheduleItem item = new ScheduleItem("9:50", null);
		item.shift(15);
		assertEquals("10:05", item.getTime());
		item = new ScheduleItem((String) null, null);
		item.shift(15);
		assertNull(item.getTime());
		item = new ScheduleItem("x", null);
		item.shift(15);
		assertEquals("x", item.getTime());
	}
}
