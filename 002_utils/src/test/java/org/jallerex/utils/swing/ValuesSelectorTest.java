/*
 * Tests ValuesSelector by scripting its dialog from inside. whenShown registers an action that
 * runs once the dialog appears, and askForValues blocks until the dialog ends. rethrow then raises
 * any error the action stored in the returned array.
 */
package org.jallerex.utils.swing;

import static org.jallerex.utils.swing.GuiTestUtils.find;
import static org.jallerex.utils.swing.GuiTestUtils.rethrow;
import static org.jallerex.utils.swing.GuiTestUtils.whenShown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ValuesSelectorTest {

	@Test
	void clickedValuesComeBackInListOrderAndTheOldestPickGoesBeyondTheMaximum() throws Throwable {
		Throwable[] error = whenShown(d -> {
			JTable table = find(d, JTable.class);
			// With y preselected and at most two values, clicking z and then x drops y, the oldest
			// pick, and the result follows list order, x before z.
			table.editCellAt(2, 0);
			table.editCellAt(0, 0);
			d.getRootPane().getDefaultButton().doClick();
		});
		String[] picked = new ValuesSelector(null, "Pick", List.of("x", "y", "z", "w"))
				.setPreSelectedValues(Set.of("y")).setMaxValues(2).askForValues(String.class);
		rethrow(error);
		assertArrayEquals(new String[] { "x", "z" }, picked);
	}

	@Test
	void cancelGivesNull() throws Throwable {
		// Ending the dialog with CANCEL makes askForValues return null.
		Throwable[] error = whenShown(d -> d.endDialog(MyDialog.CANCEL));
		assertNull(new ValuesSelector(null, "Pick", List.of("x")).askForValues(String.class));
		rethrow(error);
	}
}
