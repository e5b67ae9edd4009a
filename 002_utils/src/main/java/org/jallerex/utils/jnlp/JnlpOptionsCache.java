/*
 * Keeps options in one persistence-service entry named by the application code base followed by
 * ".options". fileExists, getInputStream and getOutputStream give the base cache its storage.
 * Writing creates the entry on first use and otherwise truncates it.
 */
package org.jallerex.utils.jnlp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.OptionsCache;

import sun.net.www.protocol.http.HttpURLConnection;

public class JnlpOptionsCache extends OptionsCache {

	public JnlpOptionsCache() {
		super(null);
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
	 * Only FileNotFoundException means absent; any other failure is thrown unchecked.
	 */
	protected boolean fileExists() {
		try {
			JnlpManagerImpl.getPersistentService().get(getUrl());
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	private URL url;

	/**
	 * Built once and cached, so later code base lookups are skipped.
	 */
	protected URL getUrl() {
		if (url == null) {
			try {
				url = new URL(getCodeBase().toString() + ".options");
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
		return url;
	}

	/**
	 * IOExceptions pass through unchanged, and other exceptions are wrapped as RuntimeException.
	 */
	protected InputStream getInputStream() throws IOException {
		try {
			return JnlpManagerImpl.getPersistentService().get(getUrl())
					.getInputStream();
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new entry is given a 65536-byte maximum. Opening with overwrite true discards the previous
	 * options before they are written again.
	 */
	protected OutputStream getOutputStream() throws IOException {
		try {
			if (!fileExists()) {
				JnlpManagerImpl.getPersistentService().create(getUrl(), 65536);
			}
			return JnlpManagerImpl.getPersistentService().get(getUrl())
					.getOutputStream(true);
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Standalone routine that downloads a fixed HTTP resource and saves its bytes to test.dat in
	 * the working directory.
	 */
	public static void main(String[] args) throws IOException {
		URL url = new URL(
				"http://localhost:8080/jallerexWeb/notes/control.zip/bibliography.html");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		InputStream stream = c.getInputStream();
		IOUtils.saveBinaryFile("test.dat", stream);
		c.disconnect();
	}
}
