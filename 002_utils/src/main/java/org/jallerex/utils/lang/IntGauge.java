/*
 * A counter with a checkpoint. Each call to the difference method, which valueDiffAsString also
 * makes, returns the growth since the previous call and moves the checkpoint.
 */
package org.jallerex.utils.lang;

import org.jallerex.utils.text.Format;

public class IntGauge {
    private int lastValue;
    private int value;
    public int diffenence() {
        int dif = value-lastValue;
        lastValue=value;
        return dif;
    }

    public void increment() {
        ++value;
    }

    public int getValue() {
       return value;
    }

    public String valueDiffAsString() {
       // With value 10 and a previous checkpoint of 7, this gives "10+3" in Format.formatNum's
       // style.
       return Format.formatNum(value)+"+"+Format.formatNum(diffenence());
    }
}
