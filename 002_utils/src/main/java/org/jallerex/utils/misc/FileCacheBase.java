package org.jallerex.utils.misc;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jallerex.utils.algorithms.ArgConditional;
import org.jallerex.utils.io.DefaultFileSystem;
import org.jallerex.utils.io.IFileSystem;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.io.SecurityUtils;
import org.jallerex.utils.io.ZipOutputStreamFactory;
import org.jallerex.utils.lang.HexEncoder;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.SystemStatus;

/**
 * Mechanism allowing to cache items in a cache directory.<p>
 * Each cache item consists of possibly several entries, which are first
 * written into a temporary <code>.zip</code> file and then extracted
 * into individual files.<p>
 * Each cache item has its key.
 * The first entry of an item is stored under the key, further entries
 * are stored under their own names.<p>
 * If the cache supports directories, each file resides in a path
 * {@link #getCachePathName(String) derived from the hash of its name}.<p>
 * If the cache doesn't support directories, the files are placed directly
 * into the cache directory.
 */
public abstract class FileCacheBase
{
	/**
	 * Creates cache items.
	 */
	public static interface CacheItemCreator
	{
		/**
		 * Creates the cache item from the key.
		 * It may create any number of entries using the <code>factory</code>.
		 * The first one has any name, but its contents is later referred
		 * as a requested cache item. 
		 *
		 * @param key The key of the cache item.
		 * @param factory The factory to create entries.
		 *
		 * @throws IOException Thrown if it a problem occurs.
		 * @see FileCacheBase#getCacheItemPath(String, long, CacheItemCreator, CacheItemErrorCreator)
		 */
		public void createItem(final String key, final IOutputStreamFactory factory) throws IOException;
	}

	/**
	 * Creates cache item fron an exception.
	 */
	public static interface CacheItemErrorCreator
	{
		/**
		 * Creates the cache item for an exception.
		 * It may create any number of entries using the <code>factory</code>.
		 * The first one has any name, but its contents is later referred
		 * as a requested cache item. 
		 *
		 * @param e The exception from item creator.
		 * @param factory The factory to create entries.
		 *
		 * @throws IOException Thrown if it a problem occurs.
		 * @see FileCacheBase#getCacheItemPath(String, long, CacheItemCreator, CacheItemErrorCreator)
		 */
		public void createItem(final Throwable e, final IOutputStreamFactory factory) throws IOException;
	}

	/**
	 * Error creator writing the stack trace as plain text.
	 */
	public static final CacheItemErrorCreator TEXT_ERROR_CREATOR = new CacheItemErrorCreator()
	{
		// Writes one entry named "-". The name is never used, because the first entry of an item
		// is always saved under the item's key.
		public void createItem(Throwable e, IOutputStreamFactory factory) throws IOException
		{
			OutputStream out = factory.createFile("-");
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StringUtils.UTF8));
			e.printStackTrace(pw);
			// The writer buffers its output, so it must be flushed before the factory closes the
			// underlying stream, or the trace may be lost.
			pw.flush();
			factory.closeStream(out);
		}
	};

	private IFileSystem fileSystem;

	/**
	 * Creates the object and ensures existence of the cache directory.
	 */
	public FileCacheBase()
	{
		// Both calls run inside the superclass constructor. Overrides of createFileSystem and
		// iGetCacheDir must therefore not rely on subclass fields, which are not yet initialized.
		fileSystem = createFileSystem();
		if (enabled())
			fileSystem.mkdirs(iGetCacheDir());
	}

	/**
	 * Checks, whether a file system to use for caching is available.
	 *
	 * @return Whether caching is enabled.
	 * @see SecurityUtils#isWritable(String path)
	 */
	public boolean enabled()
	{
		return SecurityUtils.isWritable(iGetCacheDir());
	}

	// Internal method to get the cache directory
	protected abstract String iGetCacheDir();

	protected IFileSystem createFileSystem()
	{
		// Under access control the JNLP file system is loaded by reflection, so its class is
		// needed only at run time. Any failure there falls back to the default file system.
		if (SystemStatus.isAccessControl())
		{
			try
			{
				return (IFileSystem)Class.forName("org.jallerex.utils.jnlp.JnlpFileSystem").getMethod("getInstance").invoke(null);
			}
			catch (Throwable e)
			{
				System.err.println("File system unavailable (access control & no JNLP)");
			}
		}
		return DefaultFileSystem.getInstance();
	}

	/**
	 * Deletes all cache contents.
	 */
	public void deleteCache()
	{
		IOUtils.eraseDirectory(iGetCacheDir(), false);
	}

	/**
	 * Gets the cache path name for an item's key.
	 * If the cache supports directories, it is in the format
	 * {@link #getCachePathName(String cacheDir, String key)}.
	 * If the cache does not support directories, there is only a single
	 * level of caching.
	 *
	 * @param key The key of a cache item.
	 *
	 * @return The path including the cache directory.
	 *
	 * @see #getIndexFile()
	 */
	public String getCachePathName(String key)
	{
		// Without directory support the key becomes a plain file name directly in the cache
		// directory, so it must be valid as one.
		if (!fileSystem.supportsDirectories())
		{
			return iGetCacheDir() + fileSystem.separator() + key;
		}
		return getCachePathName(iGetCacheDir(), key);
	}

	/**
	 * Gets the name of a cached file from a key.
	 * The filename is in the form
	 * <code>&lt;dir>/[0-F]{2}/[0-F]{2}/&lt;key></code>,
	 * i.e. the <code>&lt;key></code> placed into two-level directory hierarchy
	 * derived from the hash of the <code>&lt;key></code>. The directory names
	 * have two hexadecimal places.<p>
	 *
	 * @param cacheDir The cache directory.
	 * @param key The key.
	 *
	 * @return The file name.
	 * @see #getCacheItemPath(String, long, CacheItemCreator, CacheItemErrorCreator)
	 */
	public static String getCachePathName(String cacheDir, String key)
	{
		// Example: a hash of 4660 (0x1234) gives first level 4660 % 256 = 0x34 and second level
		// 4660 / 256 % 256 = 0x12. The result is <dir>/34/12/<key>. A hash of -1 becomes
		// 4294967295, which gives FF/FF.
		long h = key.hashCode();
		// treat the hash as unsigned
		if (h < 0)
			h += 4294967296L;

		// This static form always joins with "/" and never uses the file system's separator.
		return cacheDir + "/" + HexEncoder.toHex(h % 256, 2) +
				"/" + HexEncoder.toHex(h / 256 % 256, 2) + "/" + key;
	}

	/**
	 * Gets the ".index" file.<p>
	 * The file is in plain UTF-8 text format. Each line starts with
	 * either <code>'+'</code> or <code>' '</code>.
	 * <code>'+'</code> denotes an item and
	 * <code>' '</code> denotes an additional file for the last
	 * item. The rest of the line contains the
	 * key of the item or the name of the additional file, so that each key
	 * can be searched by standard text utilities.
	 *
	 * @return The index file.
	 *
	 * @see #getCachePathName(String key)
	 */
	protected String getIndexFile()
	{
		return iGetCacheDir() + fileSystem.separator() + ".index";
	}

	/**
	 * Gets the default maximum allowed size of any one file when saving.
	 * This value should be bigger than all expected file sizes.
	 */
	protected long defaultMaxFileSize()
	{
		// Every output stream opened by this class gets this limit, including the temporary zip,
		// the index and each extracted file.
		return 16 * 1024;
	}

	/**
	 * Gets the path of a cache item, possibly extending the cache to include
	 * the item.<p>
	 * First the path name is formed from the item key using
	 * {@link #getCachePathName(String)}.<br>
	 * If the file exists but is older than <code>notOlderThan</code> or
	 * was created by an error creator, the item is invalidated.<br>
	 * If the file doesn't exist at this path,
	 * the <code>itemCreator</code> is called and entries have to be
	 * created using the factory.<p>
	 * The <code>zip</code> file with entries is saved in a temporary file
	 * first. If there are any problems, the error creator is used instead
	 * and the last modification date is set to an invalid value so that
	 * the item is regenerated during the next request.<p>
	 * Then the temporary file is unzipped to generate individual cache item
	 * files from it and the entries are appended to the
	 * {@link #getIndexFile()}.
	 *
	 * @param key The key of the cache item.
	 * @param notOlderThan Minimum acceptable file date for the item.
	 * @param itemCreator To generate the item.
	 * @param errorCreator To generate error. If <code>null</code>,
	 * {@link #TEXT_ERROR_CREATOR} is used.
	 *
	 * @return The cache path of the cached file.
	 * @throws IOException Thrown by any failing method.
	 */
	public synchronized String getCacheItemPath(String key, long notOlderThan,
			CacheItemCreator itemCreator, CacheItemErrorCreator errorCreator)
			throws
				IOException
	{
		String path = getCachePathName(key);

		boolean exists = fileSystem.fileExists(path);

		// The timestamp is read even when the file is missing, but it is only used when the file
		// exists.
		long lastModified = fileSystem.lastModified(path);
		// An item marked with ERROR_TIMESTAMP is always rebuilt, whatever notOlderThan is.
		if (exists && (lastModified / 1000 == ERROR_TIMESTAMP / 1000 || lastModified < notOlderThan))
		{
			invalidateItem(key);
			exists = false;
		}
		if (!exists)
		{
			// The temporary zip lives in the cache directory, so that directory has to exist
			// before the zip is opened.
			fileSystem.mkdirs(iGetCacheDir());
			IOutputStreamFactory of = null;
			boolean error = false;
			String tmpZipPath = getTempZipPath();
			try
			{
				try
				{
					// The factory must be closed before the zip is reopened for reading. This
					// finishes the zip data and flushes it to the file.
					of = new ZipOutputStreamFactory(fileSystem.createOutputStream(tmpZipPath, defaultMaxFileSize()));
					itemCreator.createItem(key, of);
				}
				finally
				{
					if (of != null)
						((ZipOutputStreamFactory)of).close();
				}
			}
			catch (Throwable e)
			{
				// Any Throwable from the creator leads here, and the error item is written into a
				// new zip at the same temporary path. If the error creator itself throws, the
				// exception leaves this method.
				error = true;
				// Cleared so that the finally block never closes the first factory again if
				// opening the second stream fails.
				of = null;
				try
				{
					of = new ZipOutputStreamFactory(fileSystem.createOutputStream(tmpZipPath, defaultMaxFileSize()));
					if (errorCreator != null)
						errorCreator.createItem(e, of);
					else
						TEXT_ERROR_CREATOR.createItem(e, of);
				}
				finally
				{
					if (of != null)
						((ZipOutputStreamFactory)of).close();
				}
			}
			ZipInputStream zipIn = null;
			PrintWriter idxWriter = null;
			try
			{
				// Entries are read in zip order. Only the first one becomes the item, whatever its
				// name.
				zipIn = new ZipInputStream(new BufferedInputStream(fileSystem.createInputStream(tmpZipPath)));
				idxWriter = new PrintWriter(new OutputStreamWriter(
							fileSystem.createOutputStream(getIndexFile(), true, defaultMaxFileSize()), StringUtils.UTF8));
				boolean isItem = true;
				ZipEntry ze;
				while ((ze = zipIn.getNextEntry()) != null)
				{
					// Additional entries use their zip name as a cache key, so they share the
					// namespace of item keys.
					String itemPath = getCachePathName(isItem ? key : ze.getName());
					fileSystem.mkdirs(PathUtils.getDir(itemPath));
					// saveFile copies only the current entry, and the stream stays open for the
					// next one.
					saveFile(itemPath, zipIn);
					if (isItem)
					{
						// The mark is set after saveFile has closed the file, so the write does
						// not replace the timestamp.
						if (error)
							fileSystem.setLastModified(itemPath, ERROR_TIMESTAMP);
						// A char plus a String concatenates, which gives lines like "+key" or "
						// name".
						idxWriter.println('+' + key);
					}
					else
					{
						idxWriter.println(' ' + ze.getName());
					}
					isItem = false;
				}
			}
			finally
			{
				// If the zip has no entries, nothing is saved or indexed, and the returned path
				// does not exist.
				if (zipIn != null)
					zipIn.close();
				if (idxWriter != null)
					idxWriter.close();
			}

			// This is only reached when extraction succeeded.
			fileSystem.delete(tmpZipPath);
		}
		return path;
	}

	public InputStream createInputStream(String fileName) throws IOException
	{
		return fileSystem.createInputStream(fileName);
	}

	/**
	 * Last modification timestamp assigned to items created by an error
	 * creator.
	 */
	private static final long ERROR_TIMESTAMP = 326417514496L;

	// Saves a file.
	@SuppressWarnings("resource")
	protected void saveFile(String fileNamePath, InputStream in) throws IOException
   {
	   // The caller owns in. It is not closed here because further zip entries are read from it.
	   OutputStream out = null;
	   try
	   {
		   out = fileSystem.createOutputStream(fileNamePath, false, defaultMaxFileSize());
		   IOUtils.copyStream(out, in);
	   }
	   finally
	   {
		   if (out != null)
			   out.close();
	   }
   }

	/**
	 * Invalidates the cache item.
	 * This method deletes the cached file(s) as well as its index entry.
	 * 
	 * @param key The key to compare it to.
	 * @throws IOException 
	 */
	public void invalidateItem(final String key) throws IOException
	{
		invalidateItems(new ArgConditional<String>()
		{
			public boolean evaluate(String arg)
			{
				// This is an exact match against each '+' line of the index.
				return arg.equals(key);
			}
		});
	}

	/**
	 * Invalidates items matching the condition.
	 * This method deletes the cached files as well as their index entries
	 * based on key comparison with the argument of {@link ArgConditional}.
	 * 
	 * @param shouldDelete The condition to test for.
	 * @throws IOException 
	 */
	public synchronized void invalidateItems(ArgConditional<String> shouldDelete) throws IOException
	{
		// Without an index nothing is known to be cached, so no files are deleted.
		if (!fileSystem.fileExists(getIndexFile()))
		{
			return;
		}
		BufferedReader br = null;
		PrintWriter bw = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(fileSystem.createInputStream(getIndexFile()), StringUtils.UTF8));
			bw = new PrintWriter(new OutputStreamWriter(
				fileSystem.createOutputStream(getIndexFile() + "~", false, defaultMaxFileSize()), StringUtils.UTF8));
			// additional files follow the decision made for their item
			boolean del = false;
			// Kept lines go to "<index>~", which then replaces the index.
			for (String s; (s = br.readLine()) != null;)
			{
				// Every index line must have at least one character, the '+' or ' ' prefix. An
				// empty line throws here.
				String name = s.substring(1);
				if (s.startsWith("+"))
				{
					del = shouldDelete.evaluate(name);
					if (del)
						fileSystem.delete(getCachePathName(name));
				}
				else
				{
					if (del)
						fileSystem.delete(getCachePathName(name));
				}
				// Additional-file lines follow the decision of the item above them, so an item and
				// its files are kept or dropped together.
				if (!del)
					bw.println(s);
			}
			br.close();
			bw.close();
			if (bw.checkError())
				throw new IOException("Index could not be written");
			// Both streams are closed before the rename, so all kept lines have been flushed.
			fileSystem.delete(getIndexFile());
			fileSystem.renameTo(getIndexFile() + "~", getIndexFile());
		}
		finally
		{
			if (br != null)
				br.close();
			if (bw != null)
				bw.close();
		}
	}

	/**
	 * Gets the path of temporary file to be used for zipping.
	 * The path is in the format <code>"{@link #iGetCacheDir()}/tmp.zip"</code>.
	 *
	 * @return The path of a temporary zip file.
	 * @see #getCacheItemPath(String, long, CacheItemCreator, CacheItemErrorCreator)
	 */
	protected String getTempZipPath()
	{
		// The name is fixed, so there is one temporary zip per cache directory. Building items is
		// serialized only by this instance's lock.
		return iGetCacheDir() + fileSystem.separator() + "tmp.zip";
	}

	/**
	 * Loads a text file and reads it in UTF-8.
	 * 
	 * @throws IOException 
	 *
	 * @return The contents of a text file in UTF-8.
	 */
	public String loadTextFile(String fileName) throws IOException
	{
		InputStreamReader isr = null;
		try
		{
			isr = new InputStreamReader(fileSystem.createInputStream(fileName), StringUtils.UTF8);
			return IOUtils.loadTextFile(isr);
		}
		finally
		{
			if (isr != null)
				isr.close();
		}
	}

}
