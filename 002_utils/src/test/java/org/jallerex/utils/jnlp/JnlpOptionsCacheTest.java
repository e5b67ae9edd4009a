/*
 * Checks two things. First, that options saved by JnlpOptionsCache go to the persistence entry
 * CODE_BASE + ".options" and are reloaded from it. Second, that main downloads a page served by a
 * local HTTP server into test.dat in the working directory.
 */
package org.jallerex.utils.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.OptionsCache;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class JnlpOptionsCacheTest {

	@Test
	void optionsAreKeptInAnEntryNamedAfterTheCodeBase() throws Exception {
		FileServiceManagerStub.install();
		JnlpOptionsCache cache = new JnlpOptionsCache();
		OptionsCache.put("key", "a < b");
		// Shutting down writes the options out to persistence.
		cache.shutDown();
		// get throws FileNotFoundException for a missing entry, so this line only checks that the
		// entry now exists.
		JnlpManagerImpl.getPersistentService().get(new URL(FileServiceManagerStub.CODE_BASE + ".options"));
		// Changing the value in memory proves that the assertion below reads the value from the
		// entry and not from memory.
		OptionsCache.put("key", "changed in memory");
		new JnlpOptionsCache();
		// The value containing "<" survives the round trip and replaces the in-memory value.
		assertEquals("a < b", OptionsCache.get("key"));
	}

	@Test
	void mainFetchesAPageIntoTestDat() throws Exception {
		// The server uses fixed port 8080 on localhost, so the test fails if that port is busy. A
		// backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/jallerexWeb/notes/control.zip/bibliography.html", exchange -> {
			byte[] page = "<html>bibliography</html>".getBytes(StandardCharsets.UTF_8);
			// Sending the exact body length as the content length makes the client read exactly
			// this page.
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(page);
			}
		});
		server.start();
		// The file is relative to the working directory and is deleted in the finally block after
		// the server stops.
		File file = new File("test.dat");
		try {
			JnlpOptionsCache.main(new String[0]);
			assertEquals("<html>bibliography</html>", IOUtils.loadTextFile(file));
		} finally {
			server.stop(0);
			file.delete();
		}
	}
}
