package org.jallerex.utils.text;

import org.jallerex.utils.lang.CollectionUtils;

/**
 * Turns one string into another, e.g. for CollectionUtils.transform.
 */
public abstract class StringTransformer implements CollectionUtils.Transformer<String, String> {

	public abstract String transform(String value);

}
