/*
 * Without access control, JnlpManager uses the AWT clipboard and has no code base to offer.
 */
package org.jallerex.utils.jnlpSafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.junit.jupiter.api.Test;

class JnlpManagerTest {

	@Test
	void outsideWebStartTheAwtClipboardIsUsed() throws Exception {
		IJnlpManager manager = JnlpManager.getInstance();
		manager.setClipboardContents(new StringSelection("copied"));
		assertEquals("copied", manager.getClipboardContents().getTransferData(DataFlavor.stringFlavor));
		// Outside Web Start, asking for the code base throws UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> manager.getCodeBase());
	}
}
