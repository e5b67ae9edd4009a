/*
 * Wraps a float fraction, where 1.0 means 100%, and converts it to and from percent text.
 */
package org.jallerex.utils.lang;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Percentage {

    private float value;

    public Percentage(float value) {
        this.value = value;
    }

    public String toString() {
        // With English symbols the separator is always '.', so for 0.5 the formatter gives
        // "50.000", the ".000" tail is dropped and "50%" results, while 0.1234 keeps its decimals
        // as "12.340%".
        return StringUtils.removeTail(new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ENGLISH)).format(value * 100), ".000") + "%";
    }

    /**
     * "50%" is divided by 100 to give 0.5, but text without '%' is taken as a fraction, so "0.5"
     * also gives 0.5; unparsable text throws NumberFormatException.
     */
    public static Percentage valueOf(String value) {
        if (value.endsWith("%"))
            return new Percentage(Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
        else
            return new Percentage(Float.parseFloat(value));
    }

    public float getValue() {
        return value;
    }
}
