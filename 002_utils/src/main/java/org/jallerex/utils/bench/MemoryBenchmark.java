package org.jallerex.utils.bench;

import java.lang.ref.Reference;

/**
 * A memory benchmark: measures the heap taken by the first instance that createInstance makes and,
 * on average, by each further one.
 */
abstract public class MemoryBenchmark {

	/**
	 * Makes one instance of what is measured.
	 */
	protected abstract Object createInstance();

	/**
	 * How many further instances are made to average their size.
	 */
	public int getRepeats() {
		return 100;
	}

	/**
	 * Runs the benchmark.
	 * @return sizes in bytes
	 */
	public MemBenchmarkResult run() {
		Object[] instances = new Object[getRepeats()];
		long start = usedMemory();
		Object first = createInstance();
		long afterFirst = usedMemory();
		for (int i = 0; i < instances.length; i++) {
			instances[i] = createInstance();
		}
		long end = usedMemory();
		// Both are kept reachable until the last measurement.
		Reference.reachabilityFence(first);
		Reference.reachabilityFence(instances);
		return new MemBenchmarkResult(afterFirst - start, (end - afterFirst) / Math.max(1, instances.length), getClass());
	}

	/**
	 * Collects until the used heap stops shrinking, so that garbage left by others (also objects
	 * waiting for finalization) does not count.
	 */
	private static long usedMemory() {
		Runtime runtime = Runtime.getRuntime();
		long used = Long.MAX_VALUE;
		for (int i = 0; i < 20; i++) {
			System.gc();
			System.runFinalization();
			long now = runtime.totalMemory() - runtime.freeMemory();
			if (now >= used) {
				break;
			}
			used = now;
		}
		return used;
	}
}
