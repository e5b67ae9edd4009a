/*
 * Collects Runnables in a TreeMap keyed by integer priority and runs them in ascending key order.
 * The plain run stops at the first exception. The checked variant runs every job and then rethrows
 * the first failure, wrapped.
 */
package org.jallerex.utils.lang;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A batch manager is used to run several objects that implement
 * java.lang.Runnable. Use priority for ordering.
 */
public class BatchManager implements java.lang.Runnable {
	public void add(java.lang.Runnable runnable, int priority) {
		CollectionUtils.addToArrayListMap(jobs, priority, runnable);
	}

	public void add(java.lang.Runnable runnable) {
		this.add(runnable, 0);
	}

	public void run() {
		run(false);
	}

	public void runChecked() {
		run(true);
	}

	public void run(boolean checked) {
		if (checked)
			runImplChecked();
		else
			runImpl();
	}

	public void runImpl() {
		for (java.lang.Runnable r : CollectionUtils.flattenArrayListIterables(jobs.values())) {
			r.run();
		}
	}

	public void runImplChecked() {
		Throwable firstException = null;
		for (java.lang.Runnable r : CollectionUtils.flattenArrayListIterables(jobs.values())) {
			try {
				r.run();
			} catch (Throwable e) {
				// Only the first failure is kept; later ones are dropped after their job has been
				// attempted.
				if (firstException == null) {
					firstException = e;
				}
			}
		}
		if (firstException != null)
			throw Exceptions.wrap(firstException);
	}

	/**
	 * The field is package-private and unsynchronized, so adding jobs while a run iterates the map
	 * is not coordinated.
	 */
	TreeMap<Integer, ArrayList<java.lang.Runnable>> jobs = new TreeMap<Integer, ArrayList<java.lang.Runnable>>();
}
