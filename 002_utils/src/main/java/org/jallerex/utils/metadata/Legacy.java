package org.jallerex.utils.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code kept only for old callers; new code should not use it.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface Legacy {
}
