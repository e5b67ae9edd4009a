/*
 * Reads process data for this JVM and for a started sleep process. It needs /proc data for the pid
 * and an executable at /bin/sleep.
 */
package org.jallerex.utils.uss.proc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessInfoTest {
	@Test
	void readsStateTimesAndMemoryFromProc() throws Exception {
		ProcessInfo info = new ProcessInfo(String.valueOf(ProcessHandle.current().pid()));
		// The state must be R, S or D, and the state text is shown as the failure message.
		assertTrue(info.getState().matches("[RSD]"), info.getState());
		assertTrue(info.getRss() > 1000000);
		assertTrue(info.getVirtualSize() > info.getRss());
		assertTrue(info.getUpTime() >= 0);
		assertTrue(info.toString().contains("active size is"));
	}

	@Test
	void nameWithSpacesDoesNotShiftTheFields(@TempDir Path dir) throws Exception {
		// A copy of sleep whose name contains a space checks that the state and memory fields are
		// still found after the name.
		Path exe = Files.copy(Paths.get("/bin/sleep"), dir.resolve("my sleep"), StandardCopyOption.COPY_ATTRIBUTES);
		Process sleep = new ProcessBuilder(exe.toString(), "30").start();
		try {
			ProcessInfo info = new ProcessInfo(String.valueOf(sleep.pid()));
			assertTrue(info.getState().matches("[RSD]"), info.getState());
			assertTrue(info.getRss() < info.getVirtualSize());
		} finally {
			// The process is destroyed in finally so that it does not outlive the test.
			sleep.destroy();
		}
	}
}
