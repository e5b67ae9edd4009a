/*
 * Half-open range [from, to) of longs, as contains and adjust(item) show, with set-style
 * operations that each return a new range built by clone(from, to). Integer.MIN_VALUE and
 * Integer.MAX_VALUE mark open ends for parseRange, toString and offset, while EMPTY (0,0) is
 * skipped by adjust(range) and printed as "@".
 */
package org.jallerex.utils.lang;

public class LongRange implements Cloneable {
	protected long from, to;
	
	public static LongRange EMPTY = new LongRange(0,0);
	public static LongRange FULL = new LongRange(Long.MIN_VALUE,Long.MAX_VALUE);
	
	public LongRange(long from, long to) {
		this.from = from;
		this.to = to;
	}

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	public long getWidth(){
		// An open end is marked by Integer.MIN_VALUE or Integer.MAX_VALUE, as parseRange produces
		// and toString and offset recognise, or by the long extremes, as FULL uses; such a range
		// reports a width of Integer.MAX_VALUE.
		if (from == Integer.MIN_VALUE || to == Integer.MAX_VALUE
				|| from == Long.MIN_VALUE || to == Long.MAX_VALUE){
			return Integer.MAX_VALUE;
		}
		return to - from;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof LongRange))
			return false;
		LongRange range = (LongRange) obj;
		if (from == range.from && to == range.to)
			return true;
		return false;
	}
	
	public int hashCode(){
		return hashCode(from) ^ hashCode(to);
	}
	
	private int hashCode(long value) {
	    return (int)(value ^ (value >>> 32));
	}

	/**
	 * Smallest range covering both, gap included: [1,3) and [5,7) give [1,7). EMPTY on either side
	 * returns the other range as is, so it does not pull the result toward 0.
	 */
	public LongRange adjust(LongRange range) {
		long from = this.from;
		long to = this.to;
		if (equals(EMPTY)){
			return range;
		}
		if (range.equals(EMPTY)){
			return this;
		}
		return clone(Math.min(from, range.from),Math
				.max(to, range.to));
	}

	/**
	 * The upper end becomes item + 1 because to is exclusive, so [2,4) grown by 7 becomes [2,8).
	 */
	public LongRange adjust(long item) {
		return clone(Math.min(from, item),Math
				.max(to, item + 1));
	}

	public boolean contains(int value) {
		if (value >= from && value < to)
			return true;
		return false;
	}

	public String toString() {
		if (equals(EMPTY))
			return "@";
		return "" + ((from == Integer.MIN_VALUE) ? "" : "" + from) + "-" + ((to == Integer.MAX_VALUE) ? "" : "" + to);
	}

	/**
	 * Splits at the first '-', and an empty side becomes the open-end marker: "-10" gives
	 * [Integer.MIN_VALUE, 10) and "3-" gives [3, Integer.MAX_VALUE). With no dash an
	 * IllegalArgumentException is thrown.
	 */
	public static LongRange parseRange(String spec) {
		int dash = spec.indexOf('-');
		if (dash == -1)
			throw new IllegalArgumentException();
		int from = (dash == 0) ? Integer.MIN_VALUE : Integer.parseInt(spec
				.substring(0, dash));
		int to = (dash + 1 == spec.length()) ? Integer.MAX_VALUE : Integer
				.parseInt(spec.substring(dash + 1));
		return new LongRange(from, to);
	}

	public LongRange intersection(LongRange range) {
		long from = Math.max(this.from, range.from);
		long to = Math.min(this.to, range.to);
		// Returns null rather than an empty range; since ends are exclusive, touching ranges such
		// as [1,5) and [5,9) give null.
		return (from < to) ? clone(from, to) : null;
	}

	public boolean overlaps(LongRange range) {
		if (intersection(range) != null)
			return true;
		return false;
	}

	/**
	 * [0,10) minus [3,5) leaves [0,3) and [5,10); a cut at one end leaves one piece, full cover
	 * leaves none, and no overlap leaves this range itself.
	 */
	public LongRange[] substract(LongRange range) {
		LongRange common = intersection(range);
		if (common == null)
			return new LongRange[] { this };
		if (common.equals(this))
			return new LongRange[] {}; 
		if (to == common.to) {
			return new LongRange[] { clone(from,common.from) };
		}
		if (from == common.from) {
			return new LongRange[] { clone(common.to,to) };
		}
		return new LongRange[] { clone(from,common.from), clone(common.to,to) };
	}

	public LongRange offset(int offset) {
		return clone(
				(from == Integer.MIN_VALUE) ? from : from + offset,
				(to == Integer.MAX_VALUE) ? to : to + offset
		);
	}
	
	protected LongRange clone(){
		try {
			return (LongRange) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Starts from Object.clone, so results keep this object's runtime class and any subclass
	 * fields.
	 */
	protected LongRange clone(long from, long to) {
		LongRange copy = clone();
		copy.from = from;
		copy.to = to;
		return copy;
	}

}
