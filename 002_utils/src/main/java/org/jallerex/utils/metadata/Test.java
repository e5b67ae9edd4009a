package org.jallerex.utils.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that only tries its class out by hand, such as a main that prints a result.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface Test {
}
