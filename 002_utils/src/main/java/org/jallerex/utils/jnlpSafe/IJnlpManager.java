package org.jallerex.utils.jnlpSafe;

import java.awt.datatransfer.Transferable;
import java.net.URL;

/**
 * Services that differ under Web Start: the code base and the clipboard.
 */
public interface IJnlpManager {

	URL getCodeBase();

	/**
	 * The code base with the namespace appended.
	 */
	URL getCookiesCodeBase(String namespace);

	Transferable getClipboardContents();

	void setClipboardContents(Transferable contents);
}
