/*
 * Tests ThreeStateBox, a check box whose getSelected gives Boolean.FALSE, Boolean.TRUE or null.
 * Each test builds its own box. The click tests drive it with doClick and record what its
 * listeners receive. The last test first creates an OptionsCache on a temporary file so that the
 * keyed constructor has a stored value to read.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ItemEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jallerex.utils.lang.OptionsCache;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreeStateBoxTest {

	@Test
	void clicksCycleFalseTrueIndeterminate() {
		ThreeStateBox box = new ThreeStateBox("The Box");
		// A new box starts at FALSE, and each click moves it one step: FALSE to TRUE, TRUE to
		// null, null back to FALSE.
		assertEquals(Boolean.FALSE, box.getSelected());
		box.doClick();
		assertEquals(Boolean.TRUE, box.getSelected());
		box.doClick();
		assertNull(box.getSelected());
		box.doClick();
		assertEquals(Boolean.FALSE, box.getSelected());
	}

	@Test
	void clickTellsActionAndItemListeners() {
		ThreeStateBox box = new ThreeStateBox("The Box");
		List<String> events = new ArrayList<String>();
		box.addItemListener(e -> events.add("item " + e.getStateChange()));
		box.addActionListener(e -> events.add("action"));
		box.doClick();
		// The item listener hears of the change before the action listener, and the first click
		// from FALSE reports SELECTED.
		assertEquals(Arrays.asList("item " + ItemEvent.SELECTED, "action"), events);
	}

	@Test
	void setSelectedFiresAChangeWithTheNewState() {
		ThreeStateBox box = new ThreeStateBox();
		int[] changes = { 0 };
		List<Integer> states = new ArrayList<Integer>();
		box.addChangeListener(e -> changes[0]++);
		box.addItemListener(e -> states.add(e.getStateChange()));
		box.setSelected(true);
		assertTrue(box.isSelected());
		// Only a positive count is checked, so one setSelected call may fire several change events
		// without failing the test.
		assertTrue(changes[0] > 0);
		assertEquals(Arrays.asList(ItemEvent.SELECTED), states);
	}

	@Test
	void keyedBoxStartsFromTheCachedValue(@TempDir Path dir) {
		// The cache has to exist before put is called and before the keyed box is built, because
		// the box takes its start value from it under this class and the key box.
		new OptionsCache(dir.resolve("options.xml").toString(), false);
		OptionsCache.put(ThreeStateBoxTest.class, "box", "true");
		ThreeStateBox box = new ThreeStateBox("box", ThreeStateBoxTest.class, Locale.ENGLISH);
		assertEquals(Boolean.TRUE, box.getSelected());
	}
}
