/*
 * Checks that a LazyMenuItem in a popup menu is replaced, once its supplier has produced items, by
 * those items at its own position, after the item that was already there.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LazyMenuItemTest {

	@Test
	void placeholderIsReplacedByTheProducedItemsAtItsPlace() throws Exception {
		JMenuItem first = new JMenuItem("first"), one = new JMenuItem("One"), two = new JMenuItem("Two");
		JPopupMenu menu = new JPopupMenu();
		SwingUtilities.invokeAndWait(() -> {
			menu.add(first);
			menu.add(new LazyMenuItem("Loading", () -> new JMenuItem[] { one, two }));
		});
		// The items arrive asynchronously, so the test polls for up to 50 × 100 ms, about five
		// seconds, until a third component appears.
		for (int i = 0; i < 50 && menu.getComponentCount() < 3; i++)
			Thread.sleep(100);
		// Running an empty task on the event thread waits for pending updates before the
		// components are read.
		SwingUtilities.invokeAndWait(() -> {});
		Component[] items = menu.getComponents();
		assertEquals(3, items.length);
		assertSame(first, items[0]);
		assertSame(one, items[1]);
		assertSame(two, items[2]);
	}
}
