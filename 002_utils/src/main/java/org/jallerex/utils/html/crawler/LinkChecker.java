/*
 * Checks a set of links concurrently and reports each result through overridable hooks, optionally
 * fetching the title of each HTML page. doCheck submits one HEAD-request task per link to a
 * ten-thread pool and sets a shared counter to the link count. Each task decrements it, and the
 * last one calls finished and signals the condition that block waits on. Links keep insertion
 * order without duplicates. getOnlineTitle returns a page's first heading text, or else its title,
 * re-reading the page once when a meta tag declares a charset.
 */
package org.jallerex.utils.html.crawler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jallerex.utils.concurrent.Concurrents;
import org.jallerex.utils.html.HtmlReader;
import org.jallerex.utils.html.HtmlTag;
import org.jallerex.utils.html.HtmlText;
import org.jallerex.utils.html.HtmlToken;

public class LinkChecker {

	public LinkChecker(String... links) {
		this.addLinks(Arrays.asList(links));
	}

	private LinkedHashSet<String> links = new LinkedHashSet<String>();

	public void addLink(String link) {
		this.links.add(link);
	}

	public void addLinks(Collection<String> links) {
		this.links.addAll(links);
	}

	private AtomicInteger count;
	
	private ExecutorService pool;

	private boolean resolveTitles;

	public void setResolveTitles(boolean resolveTitles) {
		this.resolveTitles = resolveTitles;
	}
	
	/**
	 * Must run before block, which reads the counter created here; with no links the counter
	 * starts at 0, finished is never called and block returns at once.
	 */
	public void doCheck() {
		pool = Executors.newFixedThreadPool(10);
		count = new AtomicInteger(this.links.size());
		for (final String link : this.links) {
			pool.execute(new Runnable() {
				public void run() {
					checkLink(link);
				}
			});
		}
		// Stops new submissions only; the queued checks still run.
		pool.shutdown();
	}

	protected void checkLink(String link) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(link)
					.openConnection();
			con.setRequestMethod("HEAD");
			int code = con.getResponseCode();
			String message = con.getResponseMessage();
			// Any status other than 200 is an error reported as code and message, such as "404:
			// Not Found".
			if (code != 200) {
				reportError(link, new StringBuilder().append(code).append(": ")
						.append(message).toString());
			} else if (resolveTitles) {
				String type = con.getContentType();
				if (type != null && type.startsWith("text/html")) {
					// The body is read over a fresh GET connection; url is passed as null, so a
					// meta-tag charset is not re-read in this path.
					con = (HttpURLConnection) new URL(link).openConnection();
					con.setRequestMethod("GET");
					reportTitle(link, getOnlineTitle(link, null, con));
				} else {
					reportNoHtml(link, type);
				}
			}
		} catch (Throwable e) {
			// Any failure, an unknown charset name included, is reported with its toString.
			reportError(link, e.toString());
		} finally {
			// Runs for every link, success or not, before the counter drops.
			linkChecked();
			try {
				lock.lock();
				// Decrementing under the lock stops block from missing the signal between its
				// check and its await.
				if (count.decrementAndGet() == 0) {
					finished();
					pool.shutdown();
					finished.signal();
				}
			} finally {
				lock.unlock();
			}
		}
	}

	protected void reportTitle(String link, String title) {
	}

	protected void reportNoHtml(String link, String type) {
	}

	@SuppressWarnings("static-method")
	public void finished() {
	}

	public void linkChecked() {
	}

	public void reportError(String link, String message) {
	}
	
	public int getLinkCount() {
		return links.size();
	}

	private ReentrantLock lock = new ReentrantLock();

	private Condition finished = lock.newCondition();

	public void block() {
		while (true) {
			try {
				lock.lock();
				if (count.get() == 0)
					break;
				Concurrents.await(finished);
			} finally {
				lock.unlock();
			}
		}
	}

	public static Charset getCharset(String type) {
		// "charset=" may appear anywhere, and the trimmed rest is the name: "text/html;
		// charset=UTF-8" gives UTF-8. Without it, or without a type, the platform default is used.
		int x = type == null ? -1 : type.indexOf("charset=");
		if (x != -1) {
			return Charset.forName(type.substring(x + "charset=".length()).trim());
		}
		return Charset.defaultCharset();
	}

	public String getOnlineTitle() {
		try {
			// Only the first link is used; with none, the NoSuchElementException text comes back
			// as the title.
			String link = links.iterator().next();
			URL url = new URL(link);
			URLConnection con = (URLConnection)url.openConnection();
			return getOnlineTitle(link, url, (HttpURLConnection) con);
		} catch (Throwable e) {
			return e.toString();
		}
	}

	/**
	 * Heading text wins over the title: "<title>Home</title><h1>News</h1>" gives "News". A non-200
	 * status is reported and returns null.
	 */
	private String getOnlineTitle(String link, URL url, HttpURLConnection con)
			throws IOException {
		boolean altCharsetRead = false;
		Charset charset = null;
		String fromTitle = null;
		String fromH = null;
		// re-read the page when a meta tag declares a different charset
		read: while (true) {
			String type = con.getContentType();
			int code = con.getResponseCode();
			String message = con.getResponseMessage();
			if (code != 200) {
				reportError(link, new StringBuilder().append(code)
						.append(": ").append(message).toString());
				return null;
			}
			if (charset == null)
				charset = LinkChecker.getCharset(type);
			InputStream stream = con.getInputStream();
			HtmlReader reader = new HtmlReader(new InputStreamReader(stream,
					charset));
			HtmlToken token = null;
			String title = "";
			boolean inTitle = false;
			boolean inH = false;
			// Reading stops once a heading has closed with non-blank text.
			while ((token = reader.nextToken()) != null && fromH == null) {
				if (token instanceof HtmlTag) {
					HtmlTag tag = (HtmlTag) token;
					if (tag.getTagName().equals("title")) {
						if (tag.isEnding()) {
							if (fromTitle == null)
								fromTitle = title.trim().length() > 0 ? title
										.trim() : null;
							title = "";
							inTitle = false;
						} else {
							inTitle = true;
						}
					} else if (tag.isHeading()) {
						if (tag.isEnding()) {
							fromH = title.trim().length() > 0 ? title.trim()
									: null;
							title = "";
							inH = false;
						} else {
							inH = true;
						}
					} else if (!altCharsetRead && url != null
							&& tag.getTagName().equals("meta")
							&& "content-type".equalsIgnoreCase(tag
									.getValue("http-equiv"))) {
						String content = tag.getValue("content");
						if (content != null) {
							charset = getCharset(content);
							altCharsetRead = true;
							stream.close();
							con = (HttpURLConnection) url.openConnection();
							continue read;
						}
					}
				} else if (inTitle || inH) {
					if (token instanceof HtmlText) {
						title += ((HtmlText) token).getText();
					}
				}
			}
			stream.close();
			if (fromH != null)
				return fromH;
			return fromTitle;
		}
	}
	
	/**
	 * Prints the title of a fixed page, or the exception text if fetching fails.
	 */
	public static void main(String[] args) {
		String title = new LinkChecker("http://www.training-portal.example/cz/index.php?s=vyuka&l=pred_detail&kod=8").getOnlineTitle();
		System.out.println(title);
	}
}
