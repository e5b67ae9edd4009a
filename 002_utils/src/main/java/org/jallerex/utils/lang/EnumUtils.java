/*
 * Helpers for enums: building an EnumSet from varargs and looking up a constant by name with a
 * fallback instead of an exception.
 */
package org.jallerex.utils.lang;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public class EnumUtils {
    public static <T extends Enum<T>> EnumSet<T> copyOf(T... t) {
        if(t.length==0) {
            // EnumSet.copyOf rejects an empty plain collection, so the empty case gets its element
            // type from the varargs array's component type.
            return EnumSet.<T>noneOf((Class<T>)t.getClass().getComponentType());
        }
        return EnumSet.<T>copyOf((Collection<T>)Arrays.asList(t));
    }

    public static <T extends Enum<T>> T valueOf(Class<T> type, String what) {
        // The fallback is the enum's first declared constant.
        return valueOf(type, what, type.getEnumConstants()[0]);
    }

    public static <T extends Enum<T>> T valueOf(Class<T> type, String what, T def) {
        if(what==null) {
            return def;
        }

        try {
            // Any failure, such as an unknown name, returns def instead of throwing.
            return Enum.<T>valueOf(type, what);
        } catch(Throwable t) {
            return def;
        }
    }
}
