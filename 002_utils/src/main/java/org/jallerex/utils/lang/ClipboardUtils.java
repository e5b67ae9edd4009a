/*
 * Reads text from the clipboard. It picks the first offered flavor whose MIME type starts with a
 * given prefix and whose representation class is String. Any failure while fetching the data gives
 * null.
 */
package org.jallerex.utils.lang;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ClipboardUtils {
	public static String getText(Transferable content, String mimeType, DataFlavor[] flavors) throws UnsupportedFlavorException, IOException {
		for (DataFlavor flavor : flavors) {
			if (flavor.getMimeType().startsWith(mimeType)) {
				if (flavor.getRepresentationClass() == String.class) {
					String line = (String) content.getTransferData(flavor);
					return line;
				}
			}
		}
		return null;
	}

	/**
	 * The method is synchronized on the class, so concurrent callers read the system clipboard one
	 * at a time.
	 */
	public synchronized static String getText() {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content = clip.getContents(null);
		DataFlavor[] flavors = content.getTransferDataFlavors();
		try {
			// The serialized-object MIME type with a String representation is the one
			// DataFlavor.stringFlavor uses, so plain-text clipboard contents match.
			return getText(content, "application/x-java-serialized-object", flavors);
		} catch (Exception e) {
			return null;
		}
	}
}
