/*
 * Checks console output first, then stream output at INFO level. The console handler is created
 * while System.out points at a buffer, and the assertions expect lines in that buffer even after
 * System.out is restored, so the handler keeps the stream that was current when it was set up.
 * Stream output is not written at once, so the test polls for it before asserting. Afterwards the
 * private static lightLogger field is reset by reflection.
 */
package org.jallerex.utils.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LoggerUtilsTest {

	@Test
	void logsToTheConsoleAndToAStreamFlushedEverySecond() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.out is swapped only around this call, so output from later tests goes to the real
		// console again.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			LoggerUtils.setConsoleOutput(Logger.getLogger(LoggerUtilsTest.class.getName()), Level.FINE);
		} finally {
			System.setOut(out);
		}
		LoggerUtils.fine(LoggerUtilsTest.class, "{0} and {1}", "one", 2);
		// FINER is below the FINE level set above, so this message is dropped.
		LoggerUtils.finer(LoggerUtilsTest.class, "too fine");
		// Exactly one line is expected: date, time, level, logger name and the message with {0}
		// and {1} filled in.
		assertTrue(console.toString("UTF-8").matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]+ FINE " + LoggerUtilsTest.class.getName()
				+ ": one and 2\\R"), console.toString("UTF-8"));

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		LoggerUtils.setStreamOutput(file, Level.INFO);
		try {
			LoggerUtils.getLogger(LoggerUtilsTest.class).info("to the file");
			LoggerUtils.severe(LoggerUtilsTest.class, "severe");
			LoggerUtils.fine(LoggerUtilsTest.class, "not logged");
			// Polls every 100 ms, at most 30 times (3 seconds), until the stream has been written.
			for (int i = 0; i < 30 && !file.toString("UTF-8").contains("severe"); i++) {
				Thread.sleep(100);
			}
			String logged = file.toString("UTF-8");
			assertTrue(logged.contains("INFO " + LoggerUtilsTest.class.getName() + ": to the file"), logged);
			assertTrue(logged.contains("SEVERE"), logged);
			// FINE is below the INFO level of the stream output.
			assertFalse(logged.contains("not logged"), logged);
			// Exactly two lines are expected, one for the INFO message and one for the SEVERE
			// message.
			assertEquals(2, logged.split("\\R").length);
		} finally {
			// later tests log as before
			Field light = LoggerUtils.class.getDeclaredField("lightLogger");
			// The field is private, so it must be made accessible first. It is static, so set
			// takes a null target.
			light.setAccessible(true);
			light.set(null, null);
		}
	}
}
