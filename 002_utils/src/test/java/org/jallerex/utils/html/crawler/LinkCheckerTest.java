/*
 * Tests a link checker against a site served by HttpCrawlerTest.startSite. Overridden callbacks
 * record each report, keyed by link, in a concurrent map, because the reports may arrive from
 * other threads. doCheck starts the checks and block waits for them; getOnlineTitle fetches one
 * page's title directly.
 */
package org.jallerex.utils.html.crawler;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

public class LinkCheckerTest {

	@Test
	public void checksLinksAndReadsTitles() throws Exception {
		// The empty type makes plain.html go out with no Content-Type header.
		HttpServer server = HttpCrawlerTest.startSite(Map.of(
			"/index.html", "<html><head><title> Home </title></head><body>text</body></html>",
			"/a.html", "<TITLE>Page A</TITLE><H2> Heading A</H2>",
			"/img.png", "PNG", "/plain.html", "<title>Plain</title>"), Map.of("/plain.html", ""));
		try {
			String root = HttpCrawlerTest.root(server);
			final Map<String, String> results = new ConcurrentHashMap<String, String>();
			// a.html is passed twice, yet five links are expected, so a duplicate counts once.
			LinkChecker checker = new LinkChecker(root + "/index.html", root + "/a.html", root + "/missing.html", root + "/img.png", root + "/a.html", root + "/plain.html") {
				@Override
				protected void reportTitle(String link, String title) {
					results.put(link, "title " + title);
				}

				@Override
				protected void reportNoHtml(String link, String type) {
					results.put(link, "type " + type);
				}

				@Override
				public void reportError(String link, String message) {
					results.put(link, "error " + message);
				}
			};
			assertEquals(5, checker.getLinkCount());
			checker.setResolveTitles(true);
			checker.doCheck();
			// The map is read only after block returns, so every report is in place before the
			// assertions.
			checker.block();
			// The spaces around the title text are trimmed.
			assertEquals("title Home", results.get(root + "/index.html"));
			// a heading is preferred to the title
			assertEquals("title Heading A", results.get(root + "/a.html"));
			assertEquals("error 404: Not Found", results.get(root + "/missing.html"));
			assertEquals("type image/png", results.get(root + "/img.png"));
			// sent without a content type
			assertEquals("type null", results.get(root + "/plain.html"));
			// Asked directly, the checker still reads the title of the page sent without a content
			// type.
			assertEquals("Plain", new LinkChecker(root + "/plain.html").getOnlineTitle());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void rereadsPageInCharsetOfMetaTag() throws Exception {
		// Read as ISO-8859-1, the UTF-8 bytes of this title give a different string, so the
		// assertion can tell which charset was used.
		String title = "\u017dlu\u0165ou\u010dk\u00fd k\u016f\u0148";
		HttpServer server = HttpCrawlerTest.startSite(Map.of("/cz.html",
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"><title>" + title + "</title>"));
		try {
			// the server sends UTF-8, so the meta tag's charset shows in the result
			assertEquals(new String(title.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
				new LinkChecker(HttpCrawlerTest.root(server) + "/cz.html").getOnlineTitle());
		} finally {
			server.stop(0);
		}
	}
}
