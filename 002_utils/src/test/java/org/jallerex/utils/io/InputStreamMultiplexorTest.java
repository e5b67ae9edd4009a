/*
 * Tests that each of three streams taken from one multiplexed input receives the whole input. They
 * are read at once on a pool of three threads and compared with the source bytes.
 */
package org.jallerex.utils.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class InputStreamMultiplexorTest {

	@Test
	void everyReaderGetsTheWholeStream() throws Exception {
		byte[] data = new byte[100000];
		// A fixed seed makes the data, and so any failure, reproducible.
		new Random(1).nextBytes(data);
		final InputStreamMultiplexor multiplexor = new InputStreamMultiplexor(new ByteArrayInputStream(data), 3, 1024);
		// Three threads so that all readers run at the same time, never one after another.
		ExecutorService pool = Executors.newFixedThreadPool(3);
		try {
			Future<?>[] results = new Future<?>[3];
			for (int i = 0; i < 3; i++) {
				final InputStream stream = multiplexor.getStream(i);
				final boolean bytewise = i == 0; // one reader reads byte by byte, the others in blocks
				results[i] = pool.submit(() -> bytewise ? readBytes(stream) : IOUtils.loadBinaryFile(stream));
			}
			for (Future<?> result : results) {
				assertArrayEquals(data, (byte[]) result.get());
			}
		} finally {
			// shutdownNow interrupts any reader still running if an assertion failed.
			pool.shutdownNow();
		}
	}

	/**
	 * Reads with single-byte read() calls, so the byte path is covered as well as block reads.
	 */
	private static byte[] readBytes(InputStream stream) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b; (b = stream.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}
}
