/*
 * Checks that a hint list in total-list mode, whose model always offers 10, 20 and 30, picks the
 * entry whose text matches what was typed when Enter is pressed. The chosen list element, not the
 * typed string, reaches the listeners.
 */
package org.jallerex.utils.gui.hintList;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HintListComponentTest {

	@Test
	void aTotalListSelectsTheRowWhoseTextIsTyped() throws Exception {
		JTextField host = new JTextField();
		HintListComponent hints = new HintListComponent(host) {
			@Override
			protected ListModel getModel(String text) {
				return getModel(List.of(10, 20, 30), "");
			}
		};
		hints.setTotalList(true);
		Object[] picked = new Object[1];
		hints.addListener(object -> picked[0] = object);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(host);
			frame.pack();
			frame.setVisible(true);
			// The frame must be showing for the hint list to attach to the field; "20" then Enter
			// is expected to pick the Integer 20.
			hints.onUpdate("20");
			hints.onKeyPressed(new KeyEvent(host, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
			frame.dispose();
		});
		assertEquals(20, picked[0]);
	}
}
