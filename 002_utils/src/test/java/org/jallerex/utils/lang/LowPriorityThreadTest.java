/*
 * Checks that LowPriorityThread runs at minimum priority and reports the end of its work to the
 * error processor.
 */
package org.jallerex.utils.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class LowPriorityThreadTest {
	@Test
	public void endsTheWorkThroughTheErrorProcessor() throws InterruptedException {
		final List<String> ends = new ArrayList<String>();
		IErrorProcessor processor = new IErrorProcessor() {
			public void signalException(Throwable e) {
				ends.add(e.getMessage());
			}

			public void dispose() {
				ends.add("disposed");
			}
		};
		// ok uses the default innerRun, while failing overrides it to throw.
		Thread ok = new LowPriorityThread(processor);
		Thread failing = new LowPriorityThread(processor) {
			@Override
			protected void innerRun() throws Exception {
				throw new Exception("failed");
			}
		};
		assertEquals(Thread.MIN_PRIORITY, ok.getPriority());
		ok.start();
		ok.join();
		// Each thread is joined before the next one starts, so the order of the recorded ends is
		// deterministic.
		failing.start();
		failing.join();
		// A run that ends normally calls dispose, and one that throws passes the exception to
		// signalException.
		assertEquals(List.of("disposed", "failed"), ends);
	}
}
