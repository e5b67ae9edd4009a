/*
 * Orders strings by one space-separated field and breaks ties by a second field when one was
 * given.
 */
package org.jallerex.utils.text;

import java.util.Comparator;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.lang.StringUtils;

public class FieldComparer implements Comparator<String> {

	private int primary;
	/**
	 * -1 means there is no secondary field, which is how the one-argument constructor leaves it.
	 */
	private int secondary = -1;
	
	public FieldComparer(int primary, int secondary) {
		super();
		this.primary = primary;
		this.secondary = secondary;
	}

	public FieldComparer(int primary) {
		super();
		this.primary = primary;
	}
	
	@Override
	public int compare(String o1, String o2) {
		int c = DefaultComparator.compareTo(StringUtils.getComponent(o1, primary, ' '), StringUtils.getComponent(o2, primary, ' '));
		// The secondary field is compared only when the primary fields compare equal.
		if (c == 0 && secondary != -1) 
			return DefaultComparator.compareTo(StringUtils.getComponent(o1, secondary, ' '), StringUtils.getComponent(o2, secondary, ' '));
		return c;
	}

}
