/*
 * Half-open integer ranges with EMPTY and FULL constants. Most emptiness checks use equals, so any
 * (0,0) range counts as EMPTY. Integer.MIN_VALUE and MAX_VALUE stand for unbounded ends in width,
 * offset and text. Ranges round-trip as text in the form "a-b": a blank side means unbounded, "@"
 * means empty, and "-" means full. Derived ranges are made through clone(from,to), so subclasses
 * keep their runtime type.
 */
package org.jallerex.utils.lang;

import org.xml.sax.Attributes;

/**
   An integer range, open on right side
   it always contains integers x, for which  from &lt;= x &lt; to
   
*/

public class IntRange implements Cloneable, Comparable<IntRange> {
    protected int from;
    protected int to;
    public static IntRange EMPTY = new IntRange(0,0);
    public static IntRange FULL  = new IntRange(Integer.MIN_VALUE,Integer.MAX_VALUE);

    /**
     * The ends are stored as given and not reordered, so from > to is possible here.
     */
    public IntRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    /**
     * An unbounded end reports MAX_VALUE, since FULL's to-from would overflow int.
     */
    public int getWidth() {
        if( (from == Integer.MIN_VALUE) ||
            (to   == Integer.MAX_VALUE)) 
        {
            return Integer.MAX_VALUE;
        }
        return to-from;
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof IntRange)) {
            return false;
        }
        IntRange other = (IntRange)obj;
        if( (from == other.from) &&
            (to == other.to)) 
        {
           return true;
        }
        return false;
    }

    public int hashCode() {
        return from^to;
    }

    /**
     * The result is the hull, which covers any gap: 2-5 with 7-9 gives 2-9.
     */
    public IntRange adjust(IntRange range) {
        int from = this.from;
        int to   = this.to;
        if(equals(EMPTY)) {
            return range;
        }
        if(range.equals(EMPTY)) {
            return this;
        }
        return clone(Math.min(from,range.from),Math.max(to,range.to));
    }

    /**
     * Widens the range so that item is covered: 2-5 with 8 gives 2-9, and EMPTY with 8 gives 8-9.
     */
    public IntRange adjust(int item) {
        if(equals(EMPTY)) {
            return new IntRange(item,item+1);
        }
        return clone(Math.min(from,item), Math.max(to,item+1));
    }

    /**
     * Can only trim an end, because a hole cannot be represented. In 2-5, removing 2 gives 3-5,
     * removing 4 gives 2-4, and removing 3 returns the range unchanged. A one-element range gives
     * EMPTY.
     */
    public IntRange removeValue(int item) {
        if(contains(item)&&getWidth()==1) {
             return EMPTY;
        }
        else if(from==item) {
             return new IntRange(from+1, to);
        }
        else if(to-1==item) {
             return new IntRange(from, to-1);
        }
        return this;
    }

    public boolean contains(int value) {
        if(value >= from && value < to) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works on the bounds alone, so ranges equal to EMPTY compare like any other range here.
     */
    public boolean contains(IntRange range) {
        if(from <= range.from && to >= range.to) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints the exclusive upper end: [3,7) gives "3-7", an unbounded lower end gives "-7", and
     * empty gives "@".
     */
    public String toString() {
        if(equals(EMPTY)) {
           return "@";
        } else {
           return 
              (from == Integer.MIN_VALUE?"":String.valueOf(from))+
              "-"+
              (to   == Integer.MAX_VALUE?"":String.valueOf(to));
        }
    }

    /**
     * Prints the upper end as inclusive: [3,7) gives "3-6".
     */
    public String toStringClosed() {
        if(equals(EMPTY)) {
           return "@";
        } else {
           return 
              (from == Integer.MIN_VALUE?"":String.valueOf(from))+
              "-"+
              (to   == Integer.MAX_VALUE?"":String.valueOf(to-1));
        }
    }

    /**
     * The first '-' is the separator, so a negative lower bound cannot be written. "3-7" gives
     * [3,7), "-7" starts at MIN_VALUE, and "3-" ends at MAX_VALUE. Text without '-' throws.
     */
    public static IntRange parseRange(String spec) {
        if(spec.equals("@")) {
           return EMPTY;
        } else if(spec.equals("-")) {
           return FULL;
        } else {
            int x = spec.indexOf('-');
            if(x==-1) {
                 throw new IllegalArgumentException();
            } else {
            
                int f = (x==0)?Integer.MIN_VALUE:Integer.parseInt(spec.substring(0,x));
                int t =  (x+1==spec.length())?Integer.MAX_VALUE:Integer.parseInt(spec.substring(x+1));
                return new IntRange(f,t);
            }
        }
    }

    /**
     * Reads the upper end as inclusive: "3-7" gives [3,8).
     */
    public static IntRange parseRangeClosed(String spec) {
        if(spec.equals("@")) {
           return EMPTY;
        } else if(spec.equals("-")) {
           return FULL;
        } else {
            IntRange range = parseRange(spec);
            return range.adjust(range.getTo());
        }
    }

    /**
     * Turns a 1-based inclusive spec into 0-based half-open form: "3-7" gives [3,8), then [2,7).
     */
    public static IntRange parseRangeClosedOffset(String spec) {
        if(spec.equals("@")) {
           return EMPTY;
        } else if(spec.equals("-")) {
           return FULL;
        } else {
            IntRange range = parseRange(spec);
            return range.adjust(range.getTo()).offset(-1);
        }
    }

    /**
     * Returns null only when the ranges are disjoint. Touching ranges such as [1,3) and [3,5)
     * yield the empty [3,3), so overlaps reports true for them.
     */
    public IntRange intersection(IntRange range) {
        int from = Math.max(this.from,range.from);
        int to   = Math.min(this.to,  range.to);
        return (from<=to)?clone(from,to):null;
    }

    public boolean overlaps(IntRange range) {
        return intersection(range)!=null?true:false;
    }

    /**
     * Returns zero, one or two pieces. [0,10) minus [3,5) gives [0,3) and [5,10), and minus [5,20)
     * gives [0,5).
     */
    public IntRange[] substract(IntRange range) {
        IntRange ints = intersection(range);
        if(ints==null) {
            return new IntRange[]{this};
        } else if(ints.equals(this)) {
            return new IntRange[]{};
        } else if(to==ints.to) {
            return new IntRange[]{clone(from,ints.from)};
        } else if(from==ints.from) {
            return new IntRange[]{clone(ints.to,to)};
        } else {
            return new IntRange[]{clone(from,ints.from), clone(ints.to,to)};
        }
    }

    /**
     * Unbounded ends stay unbounded, so FULL offset by any amount is still FULL.
     */
    public IntRange offset(int offset) {
        return clone(
            from==Integer.MIN_VALUE?from:from+offset,
            to==Integer.MAX_VALUE?to:to+offset);
    }

    protected IntRange clone() {
        try {
            return (IntRange)super.clone();
        } catch(CloneNotSupportedException z) {
            throw new InternalError();
        }
    }

    /**
     * Object.clone keeps the runtime class and any subclass fields, and only the two bounds are
     * replaced.
     */
    protected IntRange clone(int from, int to) {
        IntRange clone = clone();
        clone.from = from;
        clone.to   = to;
        return clone;
    }

    /**
     * Orders ranges by start, then by end.
     */
    public int compareTo(IntRange o) {
        if(from!=o.from) {
            return Integer.compare(from, o.from);
        } else {
            return Integer.compare(to, o.to);
        }
    }

    /**
     * Returns null if either attribute is absent.
     */
    public static IntRange parseRange(Attributes attributes) {
        String from = attributes.getValue("from");
        String to   = attributes.getValue("to");
        return (from!=null && to!=null)?new IntRange(Integer.valueOf(from),Integer.valueOf(to)):null;
    }

    public int[] values() {
          return ArrayUtils.createIntegerSeries(getFrom(),getWidth());
    }

    /**
     * Takes a start and a length: w(4,3) gives [4,7).
     */
    public static IntRange w(int start, int length) {
        return new IntRange(start,start+length);
    }


    /**
     * Treats to as inclusive and extends it by one. EMPTY is checked by identity here.
     */
    public IntRange toSemiClosed() {
        if(this==EMPTY) {
            return EMPTY;
        } else {
            return new IntRange(from,to+1);
        }
    }
}
