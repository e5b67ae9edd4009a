/*
 * Transforms a string by putting a fixed prefix in front of it.
 */
package org.jallerex.utils.text;

public class PrefixAdder extends StringTransformer {

	private String prefix;
	
	public PrefixAdder(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String transform(String value) {
		return prefix + value;
	}

}
