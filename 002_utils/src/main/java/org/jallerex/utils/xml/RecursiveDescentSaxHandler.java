/*
 * Static entry points that parse XML from a file, stream or Reader with a SAX reader and pass the
 * events to an IElementHandler tree through this content handler. Readers come from a small pool,
 * and each one handed out has external entities off and no entity resolver. A caller can switch
 * these back on through the configureParser hook. configureResolver does this by enabling entities
 * and validation and resolving entities through a URI cache, a local file cache or an HTTP
 * download.
 */
package org.jallerex.utils.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.jallerex.utils.io.IInputStreamFactory;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.io.SignatureSkipStream;
import org.jallerex.utils.io.SuppressCloseReader;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.RunnableArg;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.UrlUtils;
import org.jallerex.utils.misc.FileCacheBase;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML parser for arbitrary XML files: the XML is parsed using a SAX parser
 * that can be configured for validation. Entities are looked up in the URI
 * cache or the local file cache.
 */
public class RecursiveDescentSaxHandler extends RecursiveDescentSaxHandlerT<RuntimeException>
{

	/**
	 * Thirty days in milliseconds is 2,592,000,000, beyond the int range, hence the long literal.
	 */
	private static final long MAX_AGE = 30L * 24 * 60 * 60 * 1000;
	/**
	 * Loaded by reflection on first use; it stays null if that load fails.
	 */
	private static IUriCache uriCache;

	public RecursiveDescentSaxHandler(IElementHandler rootHandler)
	{
		super(rootHandler);
	}

	public static void parse(String fileName, IElementHandler handler) throws IOException
	{
		parse(new File(fileName), handler);
	}

	public static void parse(File file, IElementHandler handler) throws IOException
	{
		BufferedInputStream stream = null;
		try
		{
			stream = new BufferedInputStream((new FileInputStream(file)));
			parse(stream, handler);

		} finally
		{
			if (stream != null)
			{
				stream.close();
			}
		}
	}

	public static void parse(InputStream inputStream, IElementHandler handler)
	{
		// The stream is decoded as UTF-8, and a Reader source overrides any encoding named in the
		// XML declaration.
		parse(new SuppressCloseReader(new InputStreamReader(new SignatureSkipStream(inputStream), StringUtils.UTF8)),
				handler);
	}

	public static void parse(InputStream inputStream, IElementHandler handler,
			RunnableArg<XMLReader> configureParser)
	{
		parse(new SuppressCloseReader(new InputStreamReader(new SignatureSkipStream(inputStream), StringUtils.UTF8)),
				handler, configureParser);
	}

	public static void parseNoRecycle(InputStream inputStream, IElementHandler handler,
			RunnableArg<XMLReader> configureParser)
	{
		parseNoRecycle(new SuppressCloseReader(new InputStreamReader(new SignatureSkipStream(inputStream),
				StringUtils.UTF8)), handler, configureParser);
	}

	public static void parse(Reader reader, IElementHandler handler)
	{
		parse(reader, handler, null);
	}

	public static void parse(File file, final IElementHandler handler, final FileCacheBase cache) throws IOException
	{
		Reader reader = null;
		try
		{
			reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), StringUtils.UTF8);
			parse(reader, handler, cache, null);
		} finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
	}

	public static void parse(Reader reader, IElementHandler handler, final FileCacheBase cache,
			final IInputStreamFactory factory) throws IOException
	{
		parse(reader, handler, new RunnableArg<XMLReader>()
		{
			public void run(XMLReader reader)
			{
				configureResolver(cache, reader, factory);
			}
		});

	}

	public static void configureResolver(final FileCacheBase cache, XMLReader reader)
	{
		configureResolver(cache, reader, null);
	}

	/**
	 * Local entities are read through the factory, where one is given.
	 */
	private static void configureResolver(final FileCacheBase cache, XMLReader reader, final IInputStreamFactory factory)
	{
		try
		{
			// All four features sit in one try, so once one is refused the rest are not set and
			// only a message is printed.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", true);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", true);
			reader.setFeature("http://xml.org/sax/features/validation", true);
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);

		} catch (SAXException e)
		{
			System.err.println("Cannot activate validation.");
		}

		reader.setEntityResolver(new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
			{
				return getInputSource(publicId, systemId, cache, factory);
			}
		});
	}

	private static boolean uriCacheAttempted = false;

	public static InputSource getInputSource(String publicId, String systemId, final FileCacheBase cache,
			IInputStreamFactory factory) throws IOException
	{
		if (systemId.startsWith("http://"))
		{
			publicId = systemId;
		}

		if (publicId == null)
		{
			if (factory == null && !systemId.startsWith("file://"))
			{
				throw new NullPointerException();
			}
			return getLocalEntity(systemId, factory);
		}

		// try uri cache
		if (getUriCache() != null)
		{
			// A null stream means the URI cache missed, and lookup falls through to the file
			// cache.
			InputStream stream = getUriCache().getFile(systemId);

			if (stream != null)
			{
				InputSource source = new InputSource(stream);
				source.setSystemId(systemId);
				return source;
			}

		}
		// uri cache failed, try local cache
		String path = cache.getCacheItemPath(UrlUtils.urlEscape(systemId), System.currentTimeMillis() - MAX_AGE,
				new FileCacheBase.CacheItemCreator()
				{
					// Receives the URL-escaped system ID used as the cache key and fills the cache
					// item from an HTTP download.
					public void createItem(String key, IOutputStreamFactory factory) throws IOException
					{
						// load via http
						String urlText = UrlUtils.urlUnescape(key);

						URL url = new URL(urlText);
						// For any other protocol, nothing is written to the item.
						if (!url.getProtocol().equals("http"))
						{
							return;
						}
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.getContentType();
						IOUtils.copyStream(factory, "item", con.getInputStream());

					}
				}, null);

		// A null path leads to returning null, which under the SAX EntityResolver contract makes
		// the parser open the system ID itself.
		if (path != null)
		{
			InputSource source = new InputSource(new FileInputStream(path));
			source.setSystemId(systemId);
			return source;
		}

		return null;
	}

	private static IUriCache getUriCache()
	{
		if (uriCache != null)
		{
			return uriCache;
		}
		if (uriCacheAttempted)
		{
			return null;
		}
		uriCacheAttempted = true;
		try
		{
			// Loads the UriCache class by name and calls its static getInstance. Any failure,
			// including a missing class, is printed and leaves the cache null.
			uriCache = (IUriCache) Class.forName("org.jallerex.uriCache.UriCache").getMethod("getInstance").invoke(null);
		} catch (Throwable e)
		{
			e.printStackTrace();
			System.err.println("org.jallerex.uriCache.UriCache not found: " + e);

		}

		return uriCache;
	}

	private static InputSource getLocalEntity(String systemId, IInputStreamFactory factory) throws IOException
	{
		if (factory == null)
		{
			return new InputSource(new BufferedInputStream(new FileInputStream(UrlUtils.urlUnescape(StringUtils
					.removeHead(systemId, "file:///")))));
		} else
		{
			String prefix = "file:///" + StringUtils.removeHead(new File(".").getAbsoluteFile().getParentFile().toString()
					.replace('\\', '/'), "/");
			String localPath = StringUtils.removeHead(systemId, prefix + "/");
			return new InputSource(factory.getInputStream(localPath));
		}
	}

	public static void parse(Reader reader, IElementHandler handler, RunnableArg<XMLReader> configureParser)
	{
		try
		{
			XMLReader xmlReader = null;
			try
			{
				xmlReader = getReaderInstance();
				// A new content handler wraps the element handler on each call, so no handler
				// stack carries over between parses.
				xmlReader.setContentHandler(new RecursiveDescentSaxHandler(handler));
				// The hook runs after restrictEntities, so anything it enables, such as a
				// resolver, applies to this parse.
				if (configureParser != null)
				{
					configureParser.run(xmlReader);
				}

				xmlReader.parse(new InputSource(reader));
			} finally
			{
				if (xmlReader != null)
				{
					// Runs on failure as well as success, returning the reader to the pool.
					releaseReaderInstance(xmlReader);
				}
			}
		} catch (Exception e)
		{
			Exceptions.wrap(e);
		}
	}

	public static void parseNoRecycle(Reader reader, IElementHandler handler, RunnableArg<XMLReader> configureParser)
	{
		try
		{
			XMLReader xmlReader = null;
			// A fresh reader is created on each call and never pooled, so whatever the hook sets
			// is dropped with it.
			xmlReader = restrictEntities(XMLReaderFactory.createXMLReader());
			xmlReader.setContentHandler(new RecursiveDescentSaxHandler(handler));
			if (configureParser != null)
			{
				configureParser.run(xmlReader);
			}

			xmlReader.parse(new InputSource(reader));
		} catch (Exception e)
		{
			Exceptions.wrap(e);
		}
	}

	private static synchronized void releaseReaderInstance(XMLReader xmlReader)
	{
		// The reader is added only while the pool holds at most MAX_POOL_SIZE readers; otherwise
		// it is left to the garbage collector.
		if (RecursiveDescentSaxHandler.READER_POOL.size() <= MAX_POOL_SIZE)
		{

			RecursiveDescentSaxHandler.READER_POOL.addLast(xmlReader);
		}
	}

	/**
	 * Both pool methods synchronize on the class, which guards READER_POOL.
	 */
	private static synchronized XMLReader getReaderInstance() throws SAXException
	{
		if (!RecursiveDescentSaxHandler.READER_POOL.isEmpty())
		{
			return restrictEntities(RecursiveDescentSaxHandler.READER_POOL.removeFirst());
		}
		return restrictEntities(XMLReaderFactory.createXMLReader());
	}

	/**
	 * Runs on every reader handed out, so entity settings and a resolver left by an earlier hook
	 * do not carry over.
	 */
	private static XMLReader restrictEntities(XMLReader reader) throws SAXException
	{
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setEntityResolver(null);
		return reader;
	}

	private static final int MAX_POOL_SIZE = 8;

	private static LinkedList<XMLReader> READER_POOL = new LinkedList<XMLReader>();

	/**
	 * A null return means no stream for that system ID.
	 */
	public interface IUriCache
	{
		InputStream getFile(String systemId);

	}

}
