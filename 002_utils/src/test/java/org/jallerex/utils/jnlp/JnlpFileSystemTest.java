/*
 * Exercises JnlpFileSystem on top of the stub's persistence entries. The first test covers
 * writing, appending, time stamps and renaming; the second covers FileCacheBase storing an item
 * and its index under access control. Every path is a full URL under the stub's code base. Each
 * test calls install first, because the stub must be registered before services are looked up.
 */
package org.jallerex.utils.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.misc.FileCacheBase;
import org.junit.jupiter.api.Test;

class JnlpFileSystemTest {

	/**
	 * Reads the entire entry and decodes it as UTF-8.
	 */
	private static String read(JnlpFileSystem fs, String path) throws IOException {
		InputStream in = fs.createInputStream(path);
		return new String(IOUtils.loadBinaryFile(in), StandardCharsets.UTF_8);
	}

	/**
	 * Closing the stream is what finishes the write, so the reads that follow see the whole text.
	 */
	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	@Test
	void filesHaveATimeStampAndGrowAndAppend() throws Exception {
		FileServiceManagerStub.install();
		JnlpFileSystem fs = JnlpFileSystem.getInstance();
		String path = FileServiceManagerStub.CODE_BASE + "fs-file";
		long before = System.currentTimeMillis();
		// A maximum of 4 is requested, yet the test expects all 16 bytes back. Since the stub
		// refuses writes past an entry's maximum, JnlpFileSystem has to grow that maximum as the
		// data comes in.
		write(fs.createOutputStream(path, 4), "longer than four");
		assertEquals("longer than four", read(fs, path));
		// The time is taken before the write, so the stamp must be no earlier than it.
		assertTrue(fs.lastModified(path) >= before);

		// The true flag appends the new text after the existing 16 bytes instead of replacing
		// them.
		write(fs.createOutputStream(path, true, 4), ", appended");
		assertEquals("longer than four, appended", read(fs, path));
		assertTrue(fs.setLastModified(path, 1234));
		assertEquals(1234, fs.lastModified(path));

		// After a rename the content is reachable only under the new URL.
		assertTrue(fs.renameTo(path, path + "2"));
		assertFalse(fs.fileExists(path));
		assertEquals("longer than four, appended", read(fs, path + "2"));
	}

	@Test
	void underWebStartTheFileCacheKeepsItsFilesInPersistence() throws Exception {
		FileServiceManagerStub.install();
		// With access control on, FileCacheBase is expected to use JnlpFileSystem instead of plain
		// files. The finally block switches the flag back off.
		FileServiceManagerStub.setAccessControl(true);
		try {
			FileCacheBase cache = new FileCacheBase() {
				@Override
				protected String iGetCacheDir() {
					return FileServiceManagerStub.CODE_BASE + "cache";
				}
			};
			String path = cache.getCacheItemPath("key", 0, new FileCacheBase.CacheItemCreator() {
				public void createItem(String key, IOutputStreamFactory factory) throws IOException {
					OutputStream out = factory.createFile("-");
					out.write("cached".getBytes(StandardCharsets.UTF_8));
					factory.closeStream(out);
				}
			}, null);
			// The item path is the cache directory, a dash and the key: .../cache + "-" + "key".
			assertEquals(FileServiceManagerStub.CODE_BASE + "cache-key", path);
			assertEquals("cached", cache.loadTextFile(path));
			JnlpFileSystem fs = JnlpFileSystem.getInstance();
			// The index entry lists the added key as "+key". Removing carriage returns makes the
			// check independent of the platform's line separator.
			assertEquals("+key\n", read(fs, FileServiceManagerStub.CODE_BASE + "cache-.index").replace("\r", ""));

			cache.invalidateItem("key");
			assertFalse(fs.fileExists(path));
			// After invalidation the item entry is gone and the index entry is empty.
			assertEquals("", read(fs, FileServiceManagerStub.CODE_BASE + "cache-.index"));
		} finally {
			FileServiceManagerStub.setAccessControl(null);
		}
	}
}
