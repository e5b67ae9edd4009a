/*
 * Returns an IJnlpManager suited to the runtime. Under access control it loads the JNLP-backed
 * class by name and calls its public no-argument constructor; otherwise it builds an anonymous
 * manager whose code-base methods throw UnsupportedOperationException and whose clipboard methods
 * use the AWT system clipboard. Because the cached field stays null, each call creates a new
 * manager. safeGetProperty turns a denied property read into null.
 */
package org.jallerex.utils.jnlpSafe;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.security.AccessControlException;

import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.SystemStatus;

public class JnlpManager {

	private static final IJnlpManager instance = null;

	public static IJnlpManager getInstance() {
		if (instance == null) {
			if (SystemStatus.isAccessControl()) {
				// running under access control: use the JNLP-backed implementation
				try {
					return (IJnlpManager) Class.forName(
							"org.jallerex.utils.jnlp.JnlpManagerImpl")
							.getConstructor().newInstance();
				} catch (Throwable e) {
					// Every failure is rethrown through Exceptions.wrap, including a missing
					// class, a missing constructor or an exception thrown inside the constructor.
					throw Exceptions.wrap(e);
				}
			} else {
				return new IJnlpManager() {
					public java.net.URL getCodeBase() {
						throw new UnsupportedOperationException();
					}

					public java.net.URL getCookiesCodeBase(String namespace) {
						throw new UnsupportedOperationException();
					}

					public Transferable getClipboardContents() {
						return Toolkit.getDefaultToolkit()
								.getSystemClipboard().getContents(null);
					}

					public void setClipboardContents(Transferable contents) {
						Toolkit.getDefaultToolkit().getSystemClipboard()
								.setContents(contents, null);
					}
				};
			}
		} else {
			return instance;
		}
	}
	public static String safeGetProperty(String key) {
		try {
			return System.getProperty(key);
		} catch (AccessControlException e) {
			// A denied read is indistinguishable from an unset property, since both return null.
			return null;
		}
	}
}
