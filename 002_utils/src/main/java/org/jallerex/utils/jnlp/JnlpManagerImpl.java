/*
 * Gives access to JNLP services through ServiceManager. The persistence and clipboard services are
 * looked up on first use and cached in static fields shared by all instances. BasicService is
 * looked up again on each call. Any failed lookup comes back as an unchecked RuntimeException
 * wrapping the cause.
 */
package org.jallerex.utils.jnlp;

import java.awt.datatransfer.Transferable;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ClipboardService;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.jallerex.utils.jnlpSafe.IJnlpManager;

public class JnlpManagerImpl implements IJnlpManager {

	private static PersistenceService persistenceService;

	private static ClipboardService clipboardService;

	/**
	 * The null check is not synchronized, so concurrent first calls may each do the lookup; both
	 * store an equivalent service.
	 */
	public static PersistenceService getPersistentService() {
		if (persistenceService == null) {
			try {
				persistenceService = (PersistenceService) ServiceManager
						.lookup(PersistenceService.class.getName());
			} catch (UnavailableServiceException e) {
				throw new RuntimeException(e);
			}
		}
		return persistenceService;
	}

	public static ClipboardService getClipboardService() {
		if (clipboardService == null) {
			try {
				clipboardService = (ClipboardService) ServiceManager
						.lookup(ClipboardService.class.getName());
			} catch (UnavailableServiceException e) {
				throw new RuntimeException(e);
			}
		}
		return clipboardService;
	}

	public URL getCodeBase() {
		try {
			return ((BasicService) ServiceManager
					.lookup(BasicService.class.getName())).getCodeBase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The namespace is appended to the code base text as it stands, with no separator added. A
	 * code base ending in a slash plus "prefs" gives that base followed directly by prefs.
	 */
	public URL getCookiesCodeBase(String namespace) {
		try {
			return new URL(((BasicService) ServiceManager
					.lookup(BasicService.class.getName())).getCodeBase()
					.toString()
					+ namespace);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Transferable getClipboardContents() {
		return getClipboardService().getContents();
	}

	public void setClipboardContents(Transferable contents) {
		getClipboardService().setContents(contents);
	}

}
