package org.jallerex.utils.uss.proc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProcessInfoTest {
	@Test
	void readsStateTimesAndMemoryFromProc() throws Exception {
		ProcessInfo info = new ProcessInfo(String.valueOf(ProcessHandle.current().pid()));
		assertTrue("RS".contains(info.getState()), info.getState());
		assertTrue(info.getRss() > 1000000);
		assertTrue(info.getVirtualSize() > info.getRss());
		assertTrue(info.getUpTime() >= 0);
		assertTrue(info.toString().contains("active size is"));
	}
}
