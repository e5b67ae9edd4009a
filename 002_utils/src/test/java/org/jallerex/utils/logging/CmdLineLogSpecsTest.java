/*
 * Checks that CmdLineLogSpecs reads logging options from arguments, configures the named logger,
 * and rejects bad input.
 */
package org.jallerex.utils.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class CmdLineLogSpecsTest {
	@Test
	void setsUpLoggingFromTheCommandLine() {
		// The unknown option and its value are skipped, and the level name may be lower case.
		CmdLineLogSpecs specs = new CmdLineLogSpecs(new String[] { "-other", "x", "-logOutput", "console", "-logLevel",
				"fine", "-logPackage", "org.jallerex.test" });
		assertEquals(Logging.console, specs.getLoggingOutput());
		assertEquals(Level.FINE, specs.getLoggingLevel());
		Logger logger = Logger.getLogger("org.jallerex.test");
		// Building the specs sets the level of the named package logger and gives it a
		// StdOutHandler.
		assertEquals(Level.FINE, logger.getLevel());
		assertTrue(logger.getHandlers()[0] instanceof StdOutHandler);

		// An unknown output name is rejected.
		assertThrows(IllegalArgumentException.class, () -> new CmdLineLogSpecs(new String[] { "-logOutput", "printer" }));
		// -logLevel with no value after it is rejected.
		assertThrows(IllegalArgumentException.class, () -> new CmdLineLogSpecs(new String[] { "-logLevel" }));
	}
}
