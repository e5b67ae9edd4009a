/*
 * Transforms a whole string by applying the chosen case type's sentence rule to it.
 */
package org.jallerex.utils.text;

public class CaseTransformer extends StringTransformer {

	private CaseType type;

	public CaseTransformer(CaseType type) {
		this.type = type;
	}
	
	@Override
	public String transform(String value) {
		return type.applySentence(value);
	}

}
