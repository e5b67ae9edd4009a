package org.jallerex.utils.lang;

/**
 * gauge reporting a string value, shown as "last-current" when it changed since the previous report
 */
public class StringGauge {
	private String lastValue;
	private String value;
	
	public void setValue(String value) {
		this.value=value;
	}
	
	/**
	 * After a change returns "last-current" once, then the plain value, e.g. "a" then "b" gives
	 * "a-b", and a repeat call gives "b".
	 */
	public String valueDiffAsString() {
		if (lastValue!=null && !lastValue.equals(value)) {
			String r = lastValue+"-"+value;
			lastValue = value;
			return r;
		}
		lastValue = value;
		return value;
	}
}
