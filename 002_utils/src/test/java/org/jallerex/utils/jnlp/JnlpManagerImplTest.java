/*
 * With the stub installed and access control on, JnlpManager.getInstance is expected to return
 * JnlpManagerImpl. That manager takes its code base from the stub's basic service and passes
 * clipboard contents through the clipboard service. The access-control flag is reset in a finally
 * block.
 */
package org.jallerex.utils.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.jallerex.utils.jnlpSafe.IJnlpManager;
import org.jallerex.utils.jnlpSafe.JnlpManager;
import org.junit.jupiter.api.Test;

class JnlpManagerImplTest {

	@Test
	void underAccessControlTheServicesAreUsed() throws Exception {
		FileServiceManagerStub.install();
		FileServiceManagerStub.setAccessControl(true);
		try {
			IJnlpManager manager = JnlpManager.getInstance();
			assertTrue(manager instanceof JnlpManagerImpl);
			// The code base comes from the stub's basic service.
			assertEquals(FileServiceManagerStub.CODE_BASE, manager.getCodeBase().toString());
			// The cookies code base is the code base with the given name appended.
			assertEquals(FileServiceManagerStub.CODE_BASE + "cookies", manager.getCookiesCodeBase("cookies").toString());
			manager.setClipboardContents(new StringSelection("via JNLP"));
			// The stub's clipboard service forwards to the AWT system clipboard, which throws
			// HeadlessException in a headless JVM, so this test needs a display.
			assertEquals("via JNLP", manager.getClipboardContents().getTransferData(DataFlavor.stringFlavor));
		} finally {
			FileServiceManagerStub.setAccessControl(null);
		}
	}
}
