package org.jallerex.utils.lang;

/**
 * A boolean flag whose set and reset report the value it had before, e.g. to tell the first pass
 * of a loop from the others.
 */
public class BooleanGauge {
	private boolean value;

	public BooleanGauge() {
		this(false);
	}

	public BooleanGauge(boolean value) {
		this.value = value;
	}

	/**
	 * Makes the value true; returns the previous value.
	 */
	public boolean set() {
		boolean previous = value;
		value = true;
		return previous;
	}

	/**
	 * Makes the value false; returns the previous value.
	 */
	public boolean reset() {
		boolean previous = value;
		value = false;
		return previous;
	}

	public boolean getValue() {
		return value;
	}
}
