/*
 * Checks that Bundle, which scans the jars of a folder for classes of a given type, copes with bad
 * input. A listed class whose static initializer throws is left out, while java.lang.Thread is
 * still counted. A jar that failed to read once is scanned again by the next Bundle that uses the
 * same cache file.
 */
package org.jallerex.utils.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jallerex.utils.io.DirectoryInputStreamFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundleTest {
	static class Broken {
		/**
		 * The parse throws NumberFormatException while the class initializes, so loading it fails
		 * with ExceptionInInitializerError.
		 */
		static int value = Integer.parseInt("not a number");
	}

	@Test
	void aClassThatFailsToInitializeIsSkipped(@TempDir File dir) throws Exception {
		File jar = new File(dir, "plugins.jar");
		// The entries carry names only and no bytes.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("org/jallerex/utils/bundle/BundleTest$Broken.class"));
			out.putNextEntry(new ZipEntry("java/lang/Thread.class"));
		}
		// Of the two entries only Thread is counted, giving a size of 1.
		assertEquals(1, new Bundle<Object>(new DirectoryInputStreamFactory(dir), Object.class, new File(dir, "cache.xml")).size());
	}

	@Test
	void aJarThatFailedToReadIsScannedAgainNextTime(@TempDir File dir) throws Exception {
		File jar = new File(dir, "plugins.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("java/lang/Thread.class"));
		}
		jar.setLastModified(System.currentTimeMillis() - 60000);
		File cache = new File(dir, "cache.xml");
		// This first Bundle is pointed at a jar that does not exist, so its read fails. The second
		// Bundle, with the real path and the same cache, must still find Thread.
		new Bundle<Object>(new DirectoryInputStreamFactory(dir) {
			@Override
			public String getFilePath(String localPath) {
				return new File(dir, "missing.jar").getPath();
			}
		}, Object.class, cache);
		assertEquals(1, new Bundle<Object>(new DirectoryInputStreamFactory(dir), Object.class, cache).size());
	}
}
