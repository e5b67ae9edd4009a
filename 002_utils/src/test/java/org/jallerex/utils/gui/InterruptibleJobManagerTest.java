/*
 * Checks that a job manager runs one job at a time: starting a second job interrupts the running
 * one, and the stop button ends it. While a job runs, its own button and the stop button swap
 * enabled states. Jobs poll isInterruptReq and leave by throwing Interrupt.
 */
package org.jallerex.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class InterruptibleJobManagerTest {

	/**
	 * Polls up to 500 times at 10 ms, about 5 seconds, and returns without failing if the button
	 * never comes back on.
	 */
	static void waitFor(AbstractButton button) throws InterruptedException {
		for (int i = 0; i < 500 && !button.isEnabled(); i++)
			Thread.sleep(10);
	}

	@Test
	void startingAJobStopsTheRunningOneAndStopEndsIt() throws Exception {
		InterruptibleJobManager manager = new InterruptibleJobManager();
		AbstractButton stop = manager.createStopButton();
		JButton first = new JButton("first"), second = new JButton("second");
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		// Both jobs share this loop; it logs its start, spins until an interrupt is requested,
		// then logs the stop.
		Runnable loop = () -> {
			log.add("started");
			while (!manager.isInterruptReq())
				Thread.onSpinWait();
			log.add("stopped");
			throw new InterruptibleJobManager.Interrupt();
		};
		manager.addJob(first, loop);
		manager.addJob(second, loop);

		manager.start(0);
		while (log.isEmpty())
			Thread.sleep(10);
		assertTrue(stop.isEnabled());
		assertFalse(first.isEnabled());
		// Starting job 1 must first stop job 0, so the log reaches three entries: started,
		// stopped, started.
		manager.start(1);
		while (log.size() < 3)
			Thread.sleep(10);
		stop.doClick();
		waitFor(first);
		assertEquals(List.of("started", "stopped", "started", "stopped"), log);
		assertTrue(second.isEnabled());
		assertFalse(stop.isEnabled());
	}
}
