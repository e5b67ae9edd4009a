/*
 * Exercises Concurrents helpers for external processes, a named thread pool, and DebugLock
 * tracing. Tests that check printed output swap System.out for a UTF-8 buffer and restore it in
 * finally, so later output goes to the real console again. The process tests start cat and sh, so
 * those programs must be on the path.
 */
package org.jallerex.utils.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConcurrentsTest {

	@Test
	void processStreamsArePumped() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream echo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(echo, true, "UTF-8"));
		try {
			// The string is written to cat's input, cat copies it to its output, and echoStreams
			// pumps that output into the buffer. 0 is cat's exit code.
			assertEquals(0, Concurrents.echoStreams(new ProcessBuilder("cat").start(), "fed to cat"));
			// stdin gets an empty stream and is closed, so cat ends
			assertEquals(0, Concurrents.echoStreams(new ProcessBuilder("cat").start(), true));
		} finally {
			System.setOut(out);
		}
		assertEquals("fed to cat", echo.toString("UTF-8"));
	}

	@Test
	void sharedOutputStaysOpenUntilBothStreamsEnd(@TempDir File dir) throws Exception {
		File file = new File(dir, "out.txt");
		// stdout ends at once, stderr is written later
		Concurrents.echoStreams(new ProcessBuilder("sh", "-c", "exec >&-; sleep 0.2; echo err >&2").start(),
				new FileOutputStream(file));
		// The file holds only the stderr line, because nothing was written to stdout.
		assertEquals("err\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	void poolThreadsAreNamedAndLow() throws Exception {
		// A pool of exactly one thread with a 1 second keep-alive and an unbounded queue. Its
		// threads are named "worker".
		MyThreadPool pool = new MyThreadPool(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), "worker");
		try {
			// The task reports the name and priority of the thread that runs it, which must be
			// "worker" at minimum priority.
			Future<String> result = pool.submit(() -> Thread.currentThread().getName() + " " + Thread.currentThread().getPriority());
			assertEquals("worker " + Thread.MIN_PRIORITY, result.get());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void debugLockTracesLockingAndWaiting() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true, "UTF-8"));
		// The signaller sleeps 100 ms before it signals, so the await, and with it the measured
		// time, lasts at least that long.
		TimeMeasurer time = new TimeMeasurer();
		try {
			// DebugLock wraps a ReentrantLock and prints each step with the thread name in
			// brackets. Conditions made from it print as "L(c)".
			final Lock lock = new DebugLock(new ReentrantLock(), "L");
			final Condition condition = lock.newCondition();
			Thread signaller = new Thread("signaller") {
				@Override
				public void run() {
					Concurrents.sleep(100);
					lock.lock();
					condition.signal();
					lock.unlock();
				}
			};
			// The order is: main locks, starts the signaller, then awaits, which releases the
			// lock. The signaller locks, signals and unlocks, and main wakes holding the lock
			// again and unlocks. The expected trace follows this order and has no acquiring line
			// when main wakes from the await.
			lock.lock();
			signaller.start();
			condition.await();
			lock.unlock();
			Concurrents.join(signaller);
		} finally {
			System.setOut(out);
		}
		assertTrue(time.relativeTimeMs() >= 100);
		String main = "[" + Thread.currentThread().getName() + "] ";
		String nl = System.lineSeparator();
		assertEquals(main + "L: acquiring lock" + nl + main + "L: lock acquired" + nl
				+ main + "L(c): condition awaiting" + nl
				+ "[signaller] L: acquiring lock" + nl + "[signaller] L: lock acquired" + nl
				+ "[signaller] L(c): signaling" + nl + "[signaller] L: releasing lock" + nl
				+ main + "L(c): condition awaited" + nl + main + "L: releasing lock" + nl, trace.toString("UTF-8"));
	}
}
