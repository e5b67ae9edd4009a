/*
 * Single lookup contract returning a named property as an untyped Object.
 */
package org.jallerex.utils.lang;

public interface PropertyProvider {

    Object getProperty(String name);

}
