/*
 * Copies compiled benchmark classes into a temporary folder, runs a batch runner on that folder,
 * and checks the HTML report it writes. It also checks the XML file left beside each class file.
 * The memory test then overwrites that XML file with small sizes and runs again, so the second
 * report is built from the edited file.
 */
package org.jallerex.utils.bench;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.ClassUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BenchmarkBatchRunnerTest {
	@TempDir
	File dir;

	/**
	 * Each runOne appends repeats * 1000 integers to a new builder, so one call with 10 repeats
	 * appends 10000 numbers. The small outer and inner repeat counts keep the test quick.
	 */
	public static class TinyBenchmark extends Benchmark {
		public int getOuterRepeats() {
			return 2;
		}

		public int getInnerRepeats() {
			return 10;
		}

		protected void runOne(int repeats) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < repeats * 1000; i++)
				b.append(i);
		}
	}

	/**
	 * Each instance is an array of 1000 longs, which is 8000 bytes of elements. That is why the
	 * test expects the measured next-instance size to lie between 7500 and 8500.
	 */
	public static class TinyMemoryBenchmark extends MemoryBenchmark {
		public int getRepeats() {
			return 1000;
		}

		protected Object createInstance() {
			return new long[1000];
		}
	}

	/**
	 * Puts the class file of the class into the folder, under its package, dated in the past.
	 */
	private File copyClass(Class<?> clazz) throws Exception {
		File file = new File(dir, ClassUtils.getClassFileName(clazz));
		file.getParentFile().mkdirs();
		// The class file is read from the classpath by its resource path, so the copy matches the
		// class that is loaded in this run.
		try (InputStream in = clazz.getResourceAsStream("/" + ClassUtils.getClassFileName(clazz))) {
			Files.copy(in, file.toPath());
		}
		file.setLastModified(System.currentTimeMillis() - 60000);
		return file;
	}

	@Test
	void runsBenchmarksOfAClassFolderAndWritesHtml() throws Exception {
		File classFile = copyClass(TinyBenchmark.class);
		// The -o folder is where benchmarks.html is then read from.
		String[] args = { "-dir", dir.getPath(), "-package", "org.jallerex", "-o", dir.getPath() };
		new BenchmarkBatchRunner(args).run();
		String html = IOUtils.loadTextFile(new File(dir, "benchmarks.html"));
		assertTrue(html.contains("border-collapse"), html);
		assertTrue(html.contains("<td>Tiny</td>"), html);
		assertTrue(new File(classFile.getPath().replace(".class", ".xml")).isFile());
		// Arguments that give only -o are rejected while the runner is being built, before run is
		// ever called.
		assertThrows(IllegalArgumentException.class, () -> new BenchmarkBatchRunner(new String[] { "-o", "x" }));
	}

	@Test
	void runsMemoryBenchmarksAndReusesTheCachedResult() throws Exception {
		File classFile = copyClass(TinyMemoryBenchmark.class);
		String[] args = { "-dir", dir.getPath(), "-o", dir.getPath() };
		new MemoryBenchmarkBatchRunner(args).run();
		File cached = new File(classFile.getPath().replace(".class", ".xml"));
		MemBenchmarkResult result = MemBenchmarkResult.fromXml(cached.getPath(), TinyMemoryBenchmark.class);
		assertTrue(result.getNextInstance() > 7500 && result.getNextInstance() < 8500, "" + result.getNextInstance());

		// The cached sizes are replaced with 1 and 2, so the second run has a result that differs
		// from a real measurement.
		Files.write(cached.toPath(), "<memBench><firstInstance size=\"1\"/><nextInstance size=\"2\"/></memBench>".getBytes());
		new MemoryBenchmarkBatchRunner(args).run();
		String html = IOUtils.loadTextFile(new File(dir, "memBenchmarks.html"));
		assertTrue(html.contains("<td>TinyMemory</td>"), html);
		assertFalse(html.contains("(80"), html);
	}
}
