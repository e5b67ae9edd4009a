/*
 * A closed interval of doubles whose ends are put in order when it is built, so that from is never
 * above to. The adjust methods widen a range to take in a value or another range, and they treat
 * the shared EMPTY instance as "no range yet". relativize and absolutize map values between the
 * range and 0..1. parse builds a range from XML attributes named "from" and "to".
 */
package org.jallerex.utils.lang;

import org.xml.sax.Attributes;

public class DoubleRange {
    private double from;

    private double to;

    public static DoubleRange EMPTY = new DoubleRange(0,0);

    /**
     * The arguments may come in either order: new DoubleRange(5, 2) stores from = 2 and to = 5.
     */
    public DoubleRange(double from, double to) {
        this.from = Math.min(from,to);
        this.to = Math.max(from,to);
    }

    public DoubleRange(DoubleRange range) {
        this.from = range.getFrom();
        this.to = range.getTo();
    }

    public double getFrom() {
        return from;
    }

    public double getTo() {
        return to;
    }

    public double center() {
        return (from + to) / 2;
    }

    public double getWidth() {
        return to - from;
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof DoubleRange)) {
            return false;
        }
        DoubleRange other = (DoubleRange)obj;
        if( (from == other.from) &&
            (to == other.to)) 
        {
           return true;
        }
        return false;
    }

    public int hashCode() {
        return (new Double(from)).hashCode() ^ (new Double(to)).hashCode();
    }

    /**
     * EMPTY is found by identity, not by equals, so only that instance is replaced outright. A
     * separately built (0,0) range is widened from 0 instead. Example: <2,5>.adjust(7) gives
     * <2,7>, and EMPTY.adjust(7) gives <7,7>.
     */
    public DoubleRange adjust(double value) {
        double from = this.from;
        double to = this.to;
        if(this == EMPTY) {
            return new DoubleRange(value,value);
        } else {
            if(value<this.from) {
                from=value;
            }
            if(value>=this.to) {
                to=value;
            }
            return new DoubleRange(from,to);
        }
    }

    /**
     * Changes this range and returns it. The exception is EMPTY, which gets a new range back, so
     * the shared constant itself is never changed.
     */
    public DoubleRange adjustInPlace(double value) {
        double from = this.from;
        double to = this.to;
        if(this == EMPTY) {
            return adjust(value);
        } else {
            if(value<this.from) {
                from=value;
            }
            if(value>=this.to) {
                to=value;
            }

            this.from=from;
            this.to      =to;

            return this;
        }
    }

    /**
     * If either side is EMPTY, the other object is returned itself, not a copy. Otherwise the
     * result is the hull, which also covers any gap: <1,3> with <5,6> gives <1,6>.
     */
    public DoubleRange adjust(DoubleRange range) {
        double from = this.from;
        double to = this.to;
        if(this == EMPTY) {
            return range;
        } else if(range == EMPTY) {
            return this;
        } else {
            return new DoubleRange(
                Math.min(from,range.from),
                Math.max(to,  range.to));
        }
    }

    public boolean contains(double value) {
        if(value >= from && value <= to) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes from, a step of width/n and a count of n+1 to the series builder, so both ends are
     * included. For <0,10> with n = 4 the step is 2.5 and the count is 5.
     */
    public double[] values(int n) {
          return ArrayUtils.createDoubleSeries(getFrom(),getWidth()/n,n+1);
    }

    public DoubleRange inflate(double d) {
         return new DoubleRange(from-d, to+d);
    }

    public DoubleRange plus(double d) {
         return new DoubleRange(from+d, to+d);
    }


    public String toString() {
        return "<"+from+", "+to+">"; 
    }

    /**
     * Folds the ranges together from left to right with adjust, so EMPTY entries drop out. With no
     * arguments the result is null.
     */
    public static DoubleRange union(DoubleRange... ranges) {
        DoubleRange range = null;
        for(DoubleRange r : ranges) {
            range = (range != null)?r.adjust(range):r;
        }
        return range;
    }

    /**
     * Widens a range whose width is at most 1e-13 of its larger magnitude, so that later division
     * by the width stays finite. <3,3> becomes <0,6>, <-2,-2> becomes <-4,0>, and <0,0> becomes
     * <-1e-30,1e-30>.
     */
    public DoubleRange fixSingularRange() {
        // fix order
        double from = this.from;
        double to   = this.to;
        if(from>to) {
            from = to;
        }

        if(to-from <= Math.max(Math.abs(from),Math.abs(to))/1e13) {
            if(from==0) {
                from=-1e-30;
                to=1e-30;
            } else if(from<0) {
                from = 2*from;
                to = 0;
            } else {
                from=0;
                to=to*2;
            }
        }
        return new DoubleRange(from, to);
    }

    /**
     * A missing attribute reaches Double.parseDouble as null, which throws.
     */
    public static DoubleRange parse(final Attributes attributes) {
        return new DoubleRange(
            Double.parseDouble(attributes.getValue("from")),
            Double.parseDouble(attributes.getValue("to"))
        );
    }

    /**
     * Gives the position as a fraction of the width: for <2,6>, the value 4 gives 0.5. A
     * zero-width range returns 0 instead of dividing by zero.
     */
    public double relativize(double selectedValues) {
        double w = getWidth();
        if(w==0) {
            return 0;
        }
        return (selectedValues-getFrom())/w;
    }

    /**
     * The inverse of relativize: for <2,6>, 0.5 gives 4.
     */
    public double absolutize(double selectedValues) {
        return getFrom()+selectedValues*getWidth();
    }

    /**
     * Clamps the value into the range, so 9 in <2,6> gives 6.
     */
    public double fix(double value) {
        if(value<getFrom()) return getFrom();
        if(value>getTo  ()) return getTo();
        return value;
    }

    /**
     * The ends go through the ordering constructor, so a transform that reverses direction still
     * yields from <= to.
     */
    public DoubleRange transform(LinearTransform transform) {
        return new DoubleRange(transform.transform(getFrom()),transform.transform(getTo()));
    }
}
