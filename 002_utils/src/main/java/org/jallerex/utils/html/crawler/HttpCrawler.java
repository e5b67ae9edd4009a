/*
 * Crawls web pages breadth first from seed URLs, storing each fetched body in a private temporary
 * directory under a six-digit id and following links found in HTML pages. doItem takes the queue
 * head, fetches it over plain HTTP, and records the result in one of three XML logs (good, bad,
 * ignored). For HTML it parses the saved file and enqueues new links that pass the pattern set and
 * the count and level limits. knownUrls keeps every enqueued URL so none is queued twice, while
 * checksumToId lets byte-identical bodies share one stored file. Seeds and setters are applied
 * before run, which loops until the queue is empty and then calls clean to close the logs,
 * optionally zip an index plus the bodies into outputFile, and erase the working directory.
 */
package org.jallerex.utils.html.crawler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jallerex.utils.html.HtmlReader;
import org.jallerex.utils.html.HtmlTag;
import org.jallerex.utils.html.HtmlToken;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.MyZipOutputStream;
import org.jallerex.utils.io.NullWriter;
import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.PatternSet;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.UrlUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class HttpCrawler {

	// processing queue
	// [0] = referer
	// [1] = url
	private LinkedList<String[]> queue = new LinkedList<String[]>();

	/**
	 * Patterns a link found on a page must match before it is enqueued; seed URLs are queued
	 * without this check.
	 */
	private PatternSet patternSet = new PatternSet(true);
	
	// working directory
	private String workingDir;

	// base directory
	private static final String BASE_WORKING_DIR = new StringBuilder().append(StringUtils.addTail(System.getProperty("java.io.tmpdir"), "/")).append(
			ClassUtils.getShortClassName(HttpCrawler.class)).toString();

	// writers
	private XmlWriter writerUrls;
	/**
	 * Receives url, referer and the exception message for each failed item.
	 */
	private XmlWriter writerBadUrls;
	private XmlWriter writerIgnoredUrls;
	
	// all known urls.
	private HashSet<String> knownUrls = new HashSet<String>();
	
	// ignored urls
	private HashSet<String> ignoredUrls = new HashSet<String>();

	// id generator
	private int idCount = 0;

	// id format
	private static final DecimalFormat FORMAT = new DecimalFormat("000000");

	// root url
	private String rootUrl;
	
	/**
	 * Target zip; when null nothing is packed.
	 */
	private File outputFile;
	
	/**
	 * Read by createWriters, so it must be set before run. When false the three logs go to a
	 * NullWriter and no zip is produced, but bodies are still saved in the working directory.
	 */
	public void setSaveOutput(boolean saveOutput) {
		this.saveOutput = saveOutput;
	}

	/**
	 * No seed is queued here: without a later enqueue call run ends at once, and rootUrl stays
	 * null in the index.
	 */
	public HttpCrawler(File outputFile) {
		this(null, outputFile);
	}

	public HttpCrawler(String rootUrl, File outputFile) {
		try {
			// create workind directory
			workingDir = new StringBuilder().append(BASE_WORKING_DIR).append("/").append(
					StringUtils.createUniqueToken()).toString();
			// Each instance gets its own subdirectory of the shared base, named by a unique token,
			// so crawlers running side by side keep separate files.
			new File(workingDir).mkdirs();
			if (rootUrl != null) {
				this.rootUrl = rootUrl;
				// The root is queued with no referer as the single level-0 item, matching
				// nextLevelIndex's initial 1.
				enqueue(null, rootUrl);
			}
			this.outputFile = outputFile;
		} catch (Throwable e) {
			// clean tolerates the still-null writers, and its own errors are dropped so the
			// original cause is what gets rethrown.
			try {
				clean();
			} catch (Throwable e1) {
				// ignore it
			}
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * CRC32 value to the ids of stored bodies with that CRC; one CRC can hold several ids whose
	 * contents differ.
	 */
	private Hashtable<Long, ArrayList<String>> checksumToId = new Hashtable<Long, ArrayList<String>>();

	int currentLevel = 0;
	/**
	 * Items left in the current level; when it reaches zero the queue holds exactly the next
	 * level.
	 */
	int nextLevelIndex = 1; // root

	private void createWriters() throws IOException {
		writerUrls = createWriter("good.xml");
		writerBadUrls = createWriter("bad.xml");
		writerIgnoredUrls = createWriter("ignored.xml");
	}

	public void enqueue(String... urls) {
		for (String url : urls) {
			enqueue(null, url);
		}
		// Before any item is processed all seeds form level 0: enqueue("a", "b") on an empty
		// crawler gives nextLevelIndex 2.
		if (processed == 0) nextLevelIndex = queue.size();
	}

	private void enqueue(String baseUrl, String url) {
		queue.add(new String[] { baseUrl, url });
		// Registering at enqueue time rather than at fetch time is what stops a link found on two
		// pages from being queued twice.
		registerUrl(url);
	}

	private void registerUrl(String url) {
		knownUrls.add(url);
	}

	private XmlWriter createWriter(String name) throws IOException {
		// Logs are named after their list, such as workingDir/good.xml; writeList reparses these
		// exact names.
		XmlWriter xmlWriter = new XmlWriter(new PrintWriter(saveOutput? new FileWriter(new StringBuilder().append(
				workingDir).append("/").append(name).toString()) : new NullWriter()));
		// The root element stays open until closeWriter writes its end tag.
		xmlWriter.writeStartElement("items");
		return xmlWriter;
	}
	
	public void addInclude(String... pattern) {
		this.patternSet.addInclude(pattern);
	}

	public void addIncludeRegex(String pattern) {
		this.patternSet.addIncludeRegex(pattern);
	}
	
	public void addExclude(String... pattern) {
		this.patternSet.addExclude(pattern);
	}

	public void addExcludeRegex(String pattern) {
		this.patternSet.addExcludeRegex(pattern);
	}

	/**
	 * Any Throwable from the loop is rethrown as a RuntimeException; clean runs either way, so
	 * once run returns the working directory no longer exists.
	 */
	public void run() throws IOException {
		createWriters();
		try {
			while (!isDone()) {
				doItem();
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			try {
				clean();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Writers are closed before pack because writeList reparses the log files and needs their end
	 * tags; the directory is erased last because pack reads the stored bodies from it.
	 */
	private void clean() throws IOException {
		// prepare sum
			closeWriter(writerUrls);
			closeWriter(writerBadUrls);
			closeWriter(writerIgnoredUrls);
			if (outputFile != null && saveOutput) pack();
		IOUtils.eraseDirectory(workingDir, true);
	}
	
	private void pack() throws IOException {
		ZipOutputStream zipStream = null;
		try {
			zipStream = new MyZipOutputStream(new FileOutputStream(outputFile));
			zipStream.putNextEntry(new ZipEntry("index.xml"));
			XmlWriter xmlWriter = new XmlWriter(new PrintWriter(new OutputStreamWriter(zipStream)));
			packIndex(xmlWriter);
			// The XmlWriter writes through its own PrintWriter and OutputStreamWriter; flushing
			// here pushes the index into the index.xml entry before packFiles opens the next one.
			xmlWriter.flush();
			packFiles(zipStream);
		} finally {
			if (zipStream != null) zipStream.close();
		}
	}

	private void packFiles(ZipOutputStream zipStream) throws IOException {
		// Ids run from 0 to idCount-1 and only ids with a file are added: with idCount 3 and only
		// 000000 and 000002 on disk, two entries are written, as happens in check-only mode where
		// non-HTML items take an id but store nothing.
		for (int i = 0; i < idCount; i++) {
			String name = FORMAT.format(i);
			String path = new StringBuilder().append(workingDir).append("/").append(name).toString();
			File f = new File(path);
			if (f.isFile()) {
				zipStream.putNextEntry(new ZipEntry(name));
				IOUtils.saveBinaryFile(zipStream, path);
			}
		}
	}

	/**
	 * Order matters: the three writeList calls remove each logged URL from knownUrls, so
	 * writeUnprocessed then lists only URLs that were queued but never handled.
	 */
	private void packIndex(XmlWriter writer) throws IOException {
		writer.writeStartElement("index", "rootUrl", rootUrl);
		writeList(writer, "good", "good.xml");
		writeList(writer, "bad", "bad.xml");
		writeList(writer, "ignored", "ignored.xml");
		writeUnprocessed(writer);
		writer.writeEndElement("index");
	}

	private void writeList(XmlWriter writer, String tagName, String fileName) throws IOException {
		writer.writeStartElement(tagName);
		try {
		RecursiveDescentSaxHandler.parse(
				new File(new StringBuilder().append(workingDir).append("/").append(fileName).toString()), 
						new ElementHandlerAdapter() {
							// The outer handler returns the inner one for the top element; the
							// inner one turns each child element into an index item carrying all
							// of its attributes.
							public IElementHandler startChildElement(String tagName, Attributes attributes) {
						return new ElementHandlerAdapter() {
							public IElementHandler startChildElement(String tagName, Attributes attributes) {
								writer.writeStartElement("item");
								int size = attributes.getLength();
								for (int i = 0; i < size; i++) {
									writer.writeAttributeString(attributes.getQName(i), attributes.getValue(i));
								}
								String url = attributes.getValue("url");
								// This mutates crawler state, so the unprocessed list is right
								// only for a single pack at the end.
								if (url != null) knownUrls.remove(url);
								writer.writeEndElement("item");
								return NOP;
							}
						};
							}
						});
		} catch (Exception e) {
			throw Exceptions.wrap(e, IOException.class);
		}
		writer.writeEndElement(tagName);
	}
	
	private void writeUnprocessed(XmlWriter writer) {
		writer.writeStartElement("unprocessed");
		for (String url : knownUrls) {
			writer.writeElement("item", "url", url);
		}
		writer.writeEndElement("unprocessed");
	}

	/**
	 * The end tag is attempted first and silentClose runs even if that throws; null writers, as
	 * after a failed constructor, are skipped.
	 */
	private void closeWriter(XmlWriter writer) {
		try {
			if (writer != null) {
				writer.writeEndElement("items");
			}
		} finally {
			if (writer != null) {
				writer.silentClose();
			}
		}
	}

	private String userAgent = "JALLEREX HTTP Crawler 1.0";
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	private int processed = 0;

	private synchronized void doItem() {
		customBeforeItem();
		// remove item
		String[] entry = queue.removeFirst();
		String referer = entry[0];
		String urlText = entry[1];
		// Counted before fetching, so failed items are counted too.
		processed++;
		
		int d = getDelay();
		if (d > 0) {
			try {
				Thread.sleep(d);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
		}
		
		System.out.println(new StringBuilder().append(urlText).append(" processed: ").append(processed).append(", to process: ").append(queue.size()));
		try {
			// Only plain http URLs are fetched; anything else, https included, lands in the bad
			// log with this message.
			if (!urlText.startsWith("http://")) throw new IOException("protocol not supported");
			URL url = new URL(urlText);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (checkOnly) {
				con.setRequestMethod("HEAD");
			}
			con.setRequestProperty("User-Agent", userAgent);
			
			if (referer != null) {
				con.setRequestProperty("Referer", referer);
			}
			// A missing Content-Type becomes "N/A", so contentType is never null below.
			String contentType = con.getContentType();
			if (contentType == null) contentType = "N/A";
			// Any status of 300 or more, redirects included, fails the item with the code as
			// reason, such as "404".
			if (con.getResponseCode() >= 300) 
				throw new IOException(String.valueOf(con.getResponseCode()));
			boolean isHtml = contentType.startsWith("text/html");
			
			boolean readFile = !checkOnly;
			// HTML found by a HEAD request is still read and parsed when followUrl agrees; a
			// second connection is needed because the HEAD one carries no body.
			if (checkOnly && isHtml) {
				// adaptive
				if (followUrl(url)) {
					con = (HttpURLConnection) url.openConnection();
					con.setRequestProperty("User-Agent", userAgent);
					// Sends the GET; its status is not checked again.
					con.getResponseCode();
					readFile = true;
				}
			}
			String id = null;
			String dup = null;
			String checsumText = null;
			CRC32 checksum = new CRC32();
			String length = null;
			
			if (readFile) {
				// The next free counter value, so idCount 7 gives "000007".
				id = FORMAT.format(idCount);
				// get file and compute checksum
				CheckedOutputStream outputStream = null;
				InputStream inputStream = null;
				String itemPath = new StringBuilder().append(workingDir).append("/").append(id).toString();
				try {
					// The CRC32 is computed while the body streams to disk, so the file need not
					// be read a second time.
					outputStream = new CheckedOutputStream(new FileOutputStream(itemPath), checksum);
					inputStream = con.getInputStream();
					IOUtils.copyStream(outputStream, inputStream);
				} finally {
					if (outputStream != null) outputStream.close();
					if (inputStream != null) inputStream.close();
				}
				// check duplicates
				dup = isDulpicate(checksum, id);
				// A duplicate is logged under the earlier body's id.
				if (dup != null) id = dup;
				checsumText = HexEncoder.toHex(checksum.getValue(), 8);
				length = String.valueOf(new File(itemPath).length());
			}
			
			// For items read by HEAD only, size, crc and id are null.
			writerUrls.writeElement("item", 
					"url", urlText,
					"type", contentType,
					"size", length,
					"crc", checsumText,
					"id", id);
			// idCount is not advanced for a duplicate, so the duplicate's file is overwritten by
			// the next download under the same id. In check-only mode a duplicate is still
			// followed, since its relative links may resolve against another base.
			if (checkOnly || dup == null) {
				idCount++;
				// Registers the new body under its CRC so later identical downloads resolve to
				// this id.
				if (readFile) CollectionUtils.addToArrayListMap(checksumToId, checksum.getValue(), id);
				if (isHtml) {
					if (readFile) {
						processHtml(urlText, id, contentType);
					}
				}
			}
		} catch (IOException e) {
			// A parse error from processHtml also lands here after the good item was already
			// written, so such a URL appears in both logs.
			e.printStackTrace();
			writerBadUrls.writeStartElement("item");
			writerBadUrls.writeAttributeString("url", urlText);
			if (referer != null) writerBadUrls.writeAttributeString("referer", referer);
			writerBadUrls.writeAttributeString("reason", e.getMessage());
			writerBadUrls.writeEndElement("item");
		} finally {
			// level
			nextLevelIndex--;
			if (nextLevelIndex == 0) {
				nextLevelIndex = queue.size();
				currentLevel++;
			}
		}
	}
	
	/**
	 * Consulted only in check-only mode to decide whether an HTML page is read and parsed; true by
	 * default.
	 */
	protected boolean followUrl(URL url) {
		return true;
	}

	/**
	 * With delayMin above 0 the pause is uniform over min..max inclusive: min 100 and max 300 give
	 * 100 + nextInt(201), so 100 to 300 ms. delayMax must be at least delayMin, as nextInt needs a
	 * positive bound.
	 */
	private int getDelay() {
		if (delayMin > 0) {
			return delayMin + delayRandom.nextInt(delayMax - delayMin + 1);
		}
		return delay;
	}

	protected void customBeforeItem() {
	}

	/**
	 * Returns the earlier id whose stored file matches, or null. A shared CRC only selects
	 * candidates; IOUtils.equal on the two stored files decides.
	 */
	private String isDulpicate(CRC32 checksum, String id) throws IOException {
		ArrayList<String> list = checksumToId.get(checksum.getValue());
		if (list == null) {
			return null;
		} else {
			for (String other : list) {
				if (IOUtils.equal(new StringBuilder().append(workingDir).append("/").append(id).toString(), new StringBuilder().append(workingDir).append("/").append(other).toString())) {
					return other;
				}
			}
			return null;
		}
	}

	/**
	 * When true, the whole decoded page passes through preprocess before links are read, so
	 * preprocess must then be overridden.
	 */
	protected boolean preprocessEnabled() {
		return false;
	}
	
	protected String preprocess(String htmlFile) {
		throw new UnsupportedOperationException();
	}

	private void processHtml(String url, String id, String contentType) throws IOException {
		// The saved bytes are decoded with the charset from the Content-Type header, ISO-8859-1
		// when there is none.
		Charset charset = getCharset(contentType);
		Reader reader = null;
		try {
			if (preprocessEnabled()) {
				reader = new StringReader(
						preprocess(
								IOUtils.loadTextFile(
										new InputStreamReader(new FileInputStream(new StringBuilder().append(workingDir).append("/").append(id).toString()), charset))));
			} else {
				reader = new InputStreamReader(new FileInputStream(new StringBuilder().append(workingDir).append("/").append(id).toString()), charset);
			}
			processHtml(url, new HtmlReader(reader));
		} finally {
			if (reader != null) reader.close();
		}
	}

	private void processHtml(String baseUrl, HtmlReader reader) throws IOException {
		HtmlToken token = null;
		while ((token = reader.nextToken()) != null) {
			if (token instanceof HtmlTag) {
				processTag(baseUrl, (HtmlTag) token);
			}
		}
	}

	private void processTag(String baseUrl, HtmlTag tag) {
		String followUp = tag.getFollowUp();
		if (followUp != null) processFollowUp(baseUrl, followUp.trim());
	}

	private void processFollowUp(String baseUrl, String followUp) {

		if (!isUrl(followUp))
			return;
		// Relative links are resolved against the page URL and the fragment dropped, so links
		// differing only after '#' count as one URL.
		String url = UrlUtils.absolutizeUrl(baseUrl, followUp);
		url = UrlUtils.removeAnchor(url);
		
		if (knownUrls.contains(url)) return;

		// Checks run in this order, so an excluded URL is logged as "ignore list" even when a
		// limit is also reached.
		if (!patternSet.matches(url)) {
			registerIgnoredUrl(baseUrl, url, "ignore list");
		} else if (limit > 0 && knownUrls.size() >= limit) {
			registerIgnoredUrl(baseUrl, url, "limit exceeded");
		} else if (maxLevel > 0 && currentLevel >= maxLevel) {
			registerIgnoredUrl(baseUrl, url, "limit exceeded");
		} else {
			enqueue(baseUrl, url);
		}
	}

	/**
	 * Each URL is reported once; drops for a limit are only printed in verbose mode and never
	 * logged.
	 */
	protected void registerIgnoredUrl(String baseUrl, String url,
			final String reason) {
		if (ignoredUrls.contains(url)) return;
		ignoredUrls.add(url);
		verbose(new StringBuilder().append("ignoring ").append(url).append(" (")
				.append(reason).append(")").toString());
		if (!"limit exceeded".equals(reason)) writerIgnoredUrls.writeElement("item", "url", url, "referer", baseUrl, "reason", reason);
	}

	private void verbose(String message) {
		if (verbose) System.out.println(message);
	}

	private int limit = -1;
	private int maxLevel = -1;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	/**
	 * Other schemes pass here and fail later at the http-only check in doItem.
	 */
	private boolean isUrl(String followUp) {
		if (followUp.startsWith("mailto:")
				|| followUp.startsWith("javascript:")
				|| followUp.startsWith("#"))
			return false;
		return true;
	}

	private static final Charset ISO88591 = Charset.forName("ISO8859-1");

	/**
	 * Fixed pause in ms before each item, used while delayMin is 0 or less.
	 */
	private int delay;
	private Random delayRandom = new Random();
	private int delayMin;
	private int delayMax;
	private boolean verbose;
	private boolean saveOutput = true;
	private boolean checkOnly;

	private Charset getCharset(String contentType) {
		int x = contentType.indexOf(";");
		// Only a parameter placed right after the first ';' is read. "text/html;charset=UTF-8"
		// gives UTF-8. Spaces after the ';' are skipped. No parameter at all, or an unknown
		// charset name, falls back to ISO-8859-1.
		if (x != -1) {
			String charsetSpec = contentType.substring(x + 1).trim();
			if (charsetSpec.startsWith("charset=")) {
				try {
					return Charset.forName(charsetSpec.substring("charset="
							.length()));
				} catch (IllegalArgumentException e) {
					// unknown or malformed name, use the default below
				}
			}
		}
		return ISO88591;
	}

	public synchronized boolean isDone() {
		return queue.isEmpty();
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * A positive delayMin switches to random pauses and overrides setDelay(int).
	 */
	public void setDelay(int delayMin, int delayMax) {
		this.delayMin = delayMin;
		this.delayMax = delayMax;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setCheckOnly(boolean checkOnly) {
		this.checkOnly = checkOnly;
	}

	public int getProcessedCount() {
		return processed;
	}

	public int getKnownCount() {
		return knownUrls.size();
	}
}
