/*
 * Drives HtmlCacheBase through its FileCacheBase behaviour in a temporary directory. A creator
 * callback writes each item's files through an output stream factory, and the cache records them
 * in a ".index" file in the cache directory. Each test counts how often the creator runs, to tell
 * when an item is reused and when it is made again. Invalidation removes both the files and the
 * index entry. The tests also cover error items, a stale temporary index and a failed index write.
 */
package org.jallerex.utils.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jallerex.utils.io.DefaultFileSystem;
import org.jallerex.utils.io.IFileSystem;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCacheBaseTest {
	@TempDir
	File tmp;

	@Test
	void itemsAreCreatedOnceIndexedAndInvalidated() throws IOException {
		// Each test gets its own cache directory under the JUnit temporary folder, so no index is
		// left over between tests.
		final String dir = tmp.getPath() + "/cache";
		HtmlCacheBase cache = new HtmlCacheBase() {
			@Override
			protected String iGetCacheDir() {
				return dir;
			}
		};
		assertTrue(cache.enabled());
		final AtomicInteger created = new AtomicInteger();
		// Writes a "main" file holding "item " plus the key and an empty extra file named after
		// the key, so the index has a second entry to record.
		FileCacheBase.CacheItemCreator creator = new FileCacheBase.CacheItemCreator() {
			public void createItem(String key, IOutputStreamFactory factory) throws IOException {
				created.incrementAndGet();
				OutputStream out = factory.createFile("main");
				out.write(("item " + key).getBytes("UTF-8"));
				factory.closeStream(out);
				out = factory.createFile(key + ".extra");
				factory.closeStream(out);
			}
		};

		String path = cache.getCacheItemPath("k1", 0, creator, null);
		// The returned path is the one the static getCachePathName builds from the directory and
		// key.
		assertEquals(FileCacheBase.getCachePathName(dir, "k1"), path);
		assertEquals("item k1", cache.loadTextFile(path));
		// An age limit of 0 makes the existing item reusable, so the creator count stays at 1.
		assertEquals(path, cache.getCacheItemPath("k1", 0, creator, null));
		assertEquals(1, created.get());
		// The key is listed with a leading "+" and its extra file with a leading space; carriage
		// returns are stripped so the check does not depend on the platform line separator.
		assertEquals("+k1\n k1.extra\n", IOUtils.loadTextFile(new File(dir, ".index")).replace("\r", ""));

		// too old: created again, and a leftover temporary index is not kept
		Files.write(new File(dir, ".index~").toPath(), "+stale\n".getBytes("UTF-8"));
		// The limit lies a minute in the future, so the existing item counts as too old and the
		// creator runs a second time.
		cache.getCacheItemPath("k1", System.currentTimeMillis() + 60000, creator, null);
		assertEquals(2, created.get());
		// The "+stale" line written to ".index~" does not show up in the rebuilt index.
		assertEquals("+k1\n k1.extra\n", IOUtils.loadTextFile(new File(dir, ".index")).replace("\r", ""));

		cache.invalidateItem("k1");
		assertFalse(new File(path).exists());
		assertFalse(new File(cache.getCachePathName("k1.extra")).exists());
		// After invalidation the index is empty and neither the main nor the extra file exists.
		assertEquals("", IOUtils.loadTextFile(new File(dir, ".index")));
	}

	@Test
	void aFailureGivesAnErrorItemThatIsMadeAgainNextTime() throws IOException {
		final String dir = tmp.getPath() + "/cache";
		HtmlCacheBase cache = new HtmlCacheBase() {
			@Override
			protected String iGetCacheDir() {
				return dir;
			}
		};
		FileCacheBase.CacheItemCreator failing = new FileCacheBase.CacheItemCreator() {
			public void createItem(String key, IOutputStreamFactory factory) throws IOException {
				throw new IOException("no <page>");
			}
		};
		// With HTML_ERROR_CREATOR as fallback, the creator's exception becomes an HTML item whose
		// h1 holds the message with "<" and ">" escaped.
		String path = cache.getCacheItemPath("k", 0, failing, HtmlCacheBase.HTML_ERROR_CREATOR);
		assertTrue(cache.loadTextFile(path).startsWith("<h1>no &lt;page&gt;</h1>"));
		final AtomicInteger created = new AtomicInteger();
		// Even with an age limit of 0 the error item is not reused, so this creator runs once.
		cache.getCacheItemPath("k", 0, new FileCacheBase.CacheItemCreator() {
			public void createItem(String key, IOutputStreamFactory factory) throws IOException {
				created.incrementAndGet();
				factory.closeStream(factory.createFile("x"));
			}
		}, null);
		assertEquals(1, created.get());
	}

	@Test
	void errorItemsOnWholeSecondTimesAndAFailedIndexCopy() throws IOException {
		final String dir = tmp.getPath() + "/cache";
		final AtomicBoolean failCopy = new AtomicBoolean();
		// The file system rounds modification times down to whole seconds and, while failCopy is
		// set, refuses to open any path ending in "~".
		final HtmlCacheBase cache = new HtmlCacheBase() {
			@Override
			protected String iGetCacheDir() {
				return dir;
			}

			@Override
			protected IFileSystem createFileSystem() {
				return new DefaultFileSystem() {
					@Override
					public long lastModified(String path) {
						// For example, 12345 ms becomes 12000 ms, so the file's time can fall
						// before the moment it was made.
						return super.lastModified(path) / 1000 * 1000;
					}

					@Override
					public OutputStream createOutputStream(String path, boolean append, long maxLength) throws IOException {
						if (failCopy.get() && path.endsWith("~"))
							throw new IOException("disk full");
						return super.createOutputStream(path, append, maxLength);
					}
				};
			}
		};
		// No error creator is given here, so the failure produces whatever error item the cache
		// makes by default.
		cache.getCacheItemPath("k", 0, (key, factory) -> {
			throw new IOException("down");
		}, null);
		final AtomicInteger created = new AtomicInteger();
		cache.getCacheItemPath("k", 0, (key, factory) -> {
			created.incrementAndGet();
			factory.closeStream(factory.createFile("x"));
		}, null);
		// The error item is still made again even though its time is rounded down to a whole
		// second.
		assertEquals(1, created.get());

		failCopy.set(true);
		// Writing the "~" copy of the index fails, so invalidation throws and the index still
		// lists "+k".
		assertThrows(IOException.class, () -> cache.invalidateItem("k"));
		assertEquals("+k\n", IOUtils.loadTextFile(new File(dir, ".index")).replace("\r", ""));
	}
}
