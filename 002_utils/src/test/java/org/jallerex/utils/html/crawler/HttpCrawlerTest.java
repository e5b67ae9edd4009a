/*
 * Tests a crawler against a small HTTP site on a free local port, started before each test and
 * stopped after it. startSite serves a fixed map of paths to bodies and picks each response's
 * content type. root gives the base address that links and assertions are built from. The tests
 * run the crawler with level limits, exclusions, check-only mode or saving switched off. They then
 * read the zip it writes, which holds an index.xml with good, bad and ignored sections plus
 * numbered content entries, or they read its processed count.
 */
package org.jallerex.utils.html.crawler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

public class HttpCrawlerTest {

	/**
	 * Uses the default content types: with an empty types map, every path falls to the .png or
	 * HTML rule.
	 */
	static HttpServer startSite(Map<String, String> pages) throws Exception {
		return startSite(pages, Map.of());
	}

	/**
	 * A small site on this machine; paths not listed answer 404. A path's type is taken from
	 * types ("" for none), else .png is image/png and the rest UTF-8 HTML.
	 */
	static HttpServer startSite(Map<String, String> pages, Map<String, String> types) throws Exception {
		// Port 0 lets the system pick a free port, so runs don't collide on a fixed one; root
		// reads the chosen port back from the server.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String page = pages.get(path);
			// A path with no page gets an empty body and status 404 below. A page given as an
			// empty string still gets 200, which checkOnlyKeepsEmptyPageGood relies on.
			byte[] body = page != null ? page.getBytes(StandardCharsets.UTF_8) : new byte[0];
			String type = types.getOrDefault(path, path.endsWith(".png") ? "image/png" : "text/html;charset=UTF-8");
			// An empty type in types leaves out the header, so a page can be sent with no
			// Content-Type at all.
			if (!type.isEmpty())
				exchange.getResponseHeaders().set("Content-Type", type);
			boolean head = exchange.getRequestMethod().equals("HEAD");
			// A length of -1 tells HttpServer that no body follows, for HEAD and for empty bodies;
			// 0 would instead mean a chunked body of unknown length.
			exchange.sendResponseHeaders(page != null ? 200 : 404, head || body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				// The body stream is closed even for HEAD, because the exchange ends only when
				// that stream is closed.
				if (!head) out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String root(HttpServer server) {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Tests that need a different site replace this server, and stop then closes whichever one is
	 * current.
	 */
	private HttpServer server;

	@BeforeEach
	public void start() throws Exception {
		// The start page links to a good page, a missing page, a mail link, two images with the
		// same bytes, a page under skip/ and a.html again with a fragment.
		server = startSite(Map.of(
			"/index.html", "<title>Home</title><a href=\"a.html\">A</a> <a href=\"/missing.html\">M</a> <a href=\"mailto:x@y\">m</a>"
				+ "<img src=\"img.png\"><img src=\"img2.png\"><a href=\"skip/x.html\">s</a><a href=\"a.html#top\">A</a>",
			"/a.html", "<h1>A</h1><a href=\"deep.html\">deep</a>",
			"/deep.html", "deep",
			"/img.png", "PNG",
			"/img2.png", "PNG"));
	}

	@AfterEach
	public void stop() {
		server.stop(0);
	}

	/**
	 * Returns the text from the opening tag up to, but not including, the closing tag. It returns
	 * "" when either tag is absent, so a missing section fails the contains checks instead of
	 * throwing.
	 */
	private static String section(String index, String tag) {
		int from = index.indexOf("<" + tag + ">"), to = index.indexOf("</" + tag + ">");
		return from == -1 || to == -1 ? "" : index.substring(from, to);
	}

	@Test
	public void crawlsSiteIntoZip(@TempDir Path dir) throws Exception {
		String root = root(server);
		File zip = dir.resolve("site.zip").toFile();
		HttpCrawler crawler = new HttpCrawler(root + "/index.html", zip);
		// Matches any host with a path under /skip/; the test expects such links listed as
		// ignored, not fetched.
		crawler.addExclude("http://*/skip/*");
		// Level 1 follows the start page's links but not theirs, so deep.html, linked only from
		// a.html, must not appear anywhere in the index.
		crawler.setLevel(1);
		crawler.run();
		try (ZipFile z = new ZipFile(zip)) {
			String index = new String(z.getInputStream(z.getEntry("index.xml")).readAllBytes(), StandardCharsets.UTF_8);
			String good = section(index, "good");
			assertTrue(good.contains(root + "/a.html\""));
			// the same content under another address keeps the first id
			assertTrue(good.contains(root + "/img2.png\" type=\"image/png\" size=\"3\" crc=\"15BF411A\" id=\"000002\""));
			assertFalse(index.contains("deep.html"), "beyond level 1");
			assertTrue(section(index, "bad").contains(root + "/missing.html\" referer=\"" + root + "/index.html\" reason=\"404\""));
			assertTrue(section(index, "ignored").contains(root + "/skip/x.html"));
			// Entry 000001 holds a.html's body exactly as served, byte for byte.
			assertEquals("<h1>A</h1><a href=\"deep.html\">deep</a>", new String(z.getInputStream(z.getEntry("000001")).readAllBytes(), StandardCharsets.UTF_8));
			// img2.png reuses id 000002 instead of getting a new entry, so no third content entry
			// exists.
			assertNull(z.getEntry("000003"));
		}
		// withoutSaveOutputWritesNoZip crawls the same site without the /skip/ exclusion and
		// counts six.
		assertEquals(5, crawler.getProcessedCount());
	}

	@Test
	public void checkOnlyKeepsEmptyPageGood(@TempDir Path dir) throws Exception {
		// Stops the shared site so this test can serve its own; the AfterEach method then closes
		// the replacement.
		server.stop(0);
		// b/d.html has a's content, but its link resolves elsewhere
		server = startSite(Map.of("/index.html", "<img src=\"img.png\"><a href=\"empty.html\">e</a><a href=\"a/d.html\">a</a><a href=\"b/d.html\">b</a>",
				"/img.png", "PNG", "/empty.html", "", "/a/d.html", "<a href=\"x.html\">x</a>", "/b/d.html", "<a href=\"x.html\">x</a>", "/a/x.html", "X"));
		File zip = dir.resolve("check.zip").toFile();
		HttpCrawler crawler = new HttpCrawler(root(server) + "/index.html", zip);
		// Check-only mode must still resolve each page's links against that page's own address, so
		// /b/x.html is reported bad and /a/x.html is not.
		crawler.setCheckOnly(true);
		crawler.run();
		try (ZipFile z = new ZipFile(zip)) {
			String index = new String(z.getInputStream(z.getEntry("index.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(section(index, "good").contains("/empty.html"));
			assertTrue(section(index, "bad").contains("/b/x.html\" referer="), index);
			assertFalse(section(index, "bad").contains("/a/x.html"));
		}
	}

	@Test
	public void startUrlsAreAllOnTheFirstLevel() throws Exception {
		// No output file is given, because saving is switched off below.
		HttpCrawler crawler = new HttpCrawler(null);
		// Both start URLs are queued at the first level, so deep.html, linked from a.html, is
		// still within level 1.
		crawler.enqueue(root(server) + "/index.html", root(server) + "/a.html");
		crawler.setSaveOutput(false);
		crawler.setLevel(1);
		crawler.run();
		// the four links of index.html and deep.html, linked from a.html
		assertEquals(7, crawler.getProcessedCount());
	}

	@Test
	public void readsCharsetAfterSpaceAndGoesOnPastUnknownOne(@TempDir Path dir) throws Exception {
		server.stop(0);
		// The first type has a space before charset, and the second names a charset the JVM
		// doesn't know; the crawl must read the first and still follow odd.html's link.
		server = startSite(Map.of("/index.html", "<a href=\"caf\u00e9.html\">c</a><a href=\"odd.html\">o</a>", "/odd.html", "<a href=\"x.html\">x</a>"),
				Map.of("/index.html", "text/html; charset=UTF-8", "/odd.html", "text/html;charset=x-unknown"));
		List<String> ignored = new ArrayList<String>();
		// Overrides registerIgnoredUrl to record each ignored URL, so the test can check exactly
		// which links were skipped.
		HttpCrawler crawler = new HttpCrawler(root(server) + "/index.html", dir.resolve("c.zip").toFile()) {
			@Override
			protected void registerIgnoredUrl(String baseUrl, String url, String reason) {
				ignored.add(url);
			}
		};
		// The test expects the ignored URL reported with the non-ASCII character as written, not
		// percent-encoded.
		crawler.addExclude("http://*/caf\u00e9.html");
		crawler.run();
		assertEquals(List.of(root(server) + "/caf\u00e9.html"), ignored);
		// index.html, odd.html and its link x.html
		assertEquals(3, crawler.getProcessedCount());
	}

	@Test
	public void failureToWriteTheZipIsThrown(@TempDir Path dir) throws Exception {
		// The zip's parent folders don't exist, so writing fails and run must pass the IOException
		// on to its caller.
		HttpCrawler crawler = new HttpCrawler(root(server) + "/deep.html", dir.resolve("no/dir/out.zip").toFile());
		assertThrows(IOException.class, crawler::run);
	}

	@Test
	public void withoutSaveOutputWritesNoZip(@TempDir Path dir) throws Exception {
		File zip = dir.resolve("none.zip").toFile();
		HttpCrawler crawler = new HttpCrawler(root(server) + "/index.html", zip);
		crawler.setSaveOutput(false);
		crawler.setLevel(1);
		crawler.run();
		assertFalse(zip.exists());
		// One more than crawlsSiteIntoZip counts, because skip/x.html is not excluded here.
		assertEquals(6, crawler.getProcessedCount());
	}
}
