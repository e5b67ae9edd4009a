/*
 * Tests how RecursiveDescentSaxHandler.parse finds a DTD named in the DOCTYPE. The first test
 * serves the DTD from a local HTTP server that counts requests, and parses the same file twice
 * through a FileCacheBase whose directory is in the temporary folder. The second test reads a
 * relative DTD through a DirectoryInputStreamFactory. Both tests collect child texts with
 * collectTexts, and the entity e expands to the text the DTD gives it.
 */
package org.jallerex.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jallerex.utils.io.DirectoryInputStreamFactory;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.misc.FileCacheBase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;

import com.sun.net.httpserver.HttpServer;

class RecursiveDescentSaxHandlerTest {
	@TempDir
	File tmp;

	/**
	 * A root handler that adds the text of each child element to texts.
	 */
	private static IElementHandler collectTexts(final List<String> texts) {
		// The outer handler stands for the root and returns a new inner handler for each child,
		// and that handler adds the child's characters to the list.
		return new ElementHandlerAdapter() {
			@Override
			public IElementHandler startChildElement(String tagName, Attributes attributes) {
				return new ElementHandlerAdapter() {
					@Override
					public void characters(String characters) {
						texts.add(characters);
					}
				};
			}
		};
	}

	@Test
	void externalEntitiesAreFetchedOnceIntoTheCache() throws IOException {
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below to build the DTD URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/a.dtd", exchange -> {
			requests.incrementAndGet();
			byte[] dtd = "<!ELEMENT a (#PCDATA)><!ENTITY e \"entity text\">".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, dtd.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(dtd);
			}
		});
		server.start();
		try {
			File xml = new File(tmp, "a.xml");
			IOUtils.saveBinaryFile(xml, ("<!DOCTYPE a SYSTEM \"http://localhost:" + server.getAddress().getPort()
					+ "/a.dtd\"><a>&e;</a>").getBytes(StandardCharsets.UTF_8));
			final String dir = tmp.getPath() + "/cache";
			FileCacheBase cache = new FileCacheBase() {
				@Override
				protected String iGetCacheDir() {
					return dir;
				}
			};
			final List<String> texts = new ArrayList<String>();
			// Both parses must give the entity text, while the server sees only one request,
			// because the second parse is served from the cache directory.
			for (int i = 0; i < 2; i++) {
				RecursiveDescentSaxHandler.parse(xml, collectTexts(texts), cache);
			}
			assertEquals("[entity text, entity text]", texts.toString());
			assertEquals(1, requests.get());
		} finally {
			// Stopping with no delay inside finally shuts the server down even when an assertion
			// fails.
			server.stop(0);
		}
	}

	@Test
	void aRelativeDtdIsReadThroughTheStreamFactory() throws IOException {
		IOUtils.saveBinaryFile(new File(tmp, "a.dtd"),
				"<!ELEMENT a (#PCDATA)><!ENTITY e \"entity text\">".getBytes(StandardCharsets.UTF_8));
		final List<String> texts = new ArrayList<String>();
		RecursiveDescentSaxHandler.parse(new StringReader("<!DOCTYPE a SYSTEM \"a.dtd\"><a>&e;</a>"),
				collectTexts(texts), null, new DirectoryInputStreamFactory(tmp));
		assertEquals("[entity text]", texts.toString());
	}
}
