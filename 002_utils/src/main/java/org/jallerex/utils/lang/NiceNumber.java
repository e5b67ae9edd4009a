/*
 * A value is held as a base, an integer index and a log flag: base * index on a linear scale, base
 * to the power index on a log scale, and for log base 2 the sequence 1, 2, 5, 10, 20 with three
 * steps per decade. getLowerNiceNumber and getUpperNiceNumber round any value to an index, next
 * and invert step from there, and toString, formatMantisa, formatExponent and toMarkup render the
 * value as text or as markup of num and op elements.
 */
package org.jallerex.utils.lang;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jallerex.utils.math.MathUtils;

/**
 * A number of "nice" form: a multiple of a base, or on a logarithmic scale
 * a power of a base (base 2 meaning the steps 1, 2, 5 times a power of 10).
 */
public class NiceNumber {

    private static final DecimalFormatSymbols ENGLISH_SYMBOLS = 
    	new DecimalFormatSymbols(Locale.ENGLISH);

    private long index;
    private double base;
    private boolean log;

    private final static double EPS = 1e-14;

    /**
     * Create a new nice number
     * @param base 
     * @param index index of a given number or if logScale==true
     * the corresponding power
     * @param logScale true iff the number is on a logarithmic scale
     */
    public NiceNumber(double base, long index, boolean logScale) {
        this.base = base;
        this.index = index;
        this.log = logScale;
    }
    
    /** 
     * 
     * @return true iff the number is on a logarithmic scale
     */
    public boolean isLog(){
    	return log;
    }

    /**
     * @return the value of this number
     */
    public double value() {
    	if (log){
        	if (base == 2){
        		// Java's % and / truncate toward zero, so negative indices land in the negative
        		// phases: index -1 gives 10^0 / 2 = 0.5, -2 gives 0.2, -4 gives 10^-1 / 2 = 0.05,
        		// and 4 gives 10^1 * 2 = 20.
        		int phase = (int)(index % 3);
        		double x = Math.pow(10, index/3);
        		switch(phase){
        		case -2: x/=5; break;
        		case -1: x/=2; break;
        		case 1: x*=2; break;
        		case 2: x*=5; break;
        		default: break;
        		}
        		return x;
        	}
            return Math.pow(base,index);
        }
        return base * index;
    }

    public static void main(String[] args) {
        new Test(null).test();
    }

    /**
     * Returns the smallest number of the form 2, 5 or 10 times a
     * decimal power that exceeds the given value
     * @param base
     * @return a nice number base
     */
    public static double getLowestNiceNumberBase(final double base){
    	// Shrinking the input slightly lets a value that already is 2, 5 or 10 times a power come
    	// back unchanged: 2 gives 2, 3 gives 5 and 10 gives 10.
    	final double b = base * (1 - 1.0e-12);
    	double exp = Math.floor(Math.log(b)/Math.log(10));
    	double p = Math.pow(10,exp);
    	double limit = p*2;
    	if (limit> b) return limit;
    	limit = p*5;
    	if (limit> b) return limit;
    	return p*10;
    }

    private static int roundToNiceNumber(double x_, 
    		double base, 
    		boolean logScale, 
    		boolean atLeast){
    	if (logScale){
    		if (base == 2){
    			// exp is the decade and x the mantissa in [1, 10), with three indices per decade;
    			// for 30 the mantissa 3 and decade 1 give index 5 (50) when rounding up and 4 (20)
    			// when rounding down.
    			int exp = MathUtils.floor(Math.log10(x_));
    			double x = x_ / Math.pow(10,exp); 
    			exp = exp * 3;
    			if (atLeast){
    				// The slight shrink keeps a mantissa of exactly 1, 2 or 5 on its own index
    				// rather than moving up a step through rounding error.
    				x *= (1 - 1.0e-14);
    				if (x > 5) return exp + 3;
    				if (x > 2) return exp + 2;
    				if (x > 1) return exp + 1;
    				return exp;
    			}
    			x *= (1 + 1.0e-14);
    			if (x > 5) return exp + 2;
    			if (x > 2) return exp + 1;
    			return exp;
    		}
    		x_ = Math.log(x_)/Math.log(base);
    	} else {
    		// On a linear scale the index is the value in units of base, so 7 with base 2 rounds
    		// down to 3 (6) or up to 4 (8).
    		x_ /= base;
    	}
    	if (atLeast){
    		return MathUtils.ceil(x_);
    	}
		return MathUtils.floor(x_);
    }
    
    public static NiceNumber getLowerNiceNumber(double x_, double base, boolean logScale){
    	return new NiceNumber(base,roundToNiceNumber(x_, base, logScale, false),logScale);
    }
    
    public static NiceNumber getUpperNiceNumber(double x_, double base, boolean logScale){
    	return new NiceNumber(base,roundToNiceNumber(x_, base, logScale, true),logScale);
    }
    
    public static NiceNumber getLowerNiceNumber(double x_, double base){
    	return getLowerNiceNumber(x_,base,false);
    }
    
    public static NiceNumber getUpperNiceNumber(double x_, double base){
    	return getUpperNiceNumber(x_,base,false);
    }
        
    /**
     * @return the next number 
     */
    public NiceNumber next(){
        return new NiceNumber(base, index + 1,log);
    }

    /**
     * @return the number with negated index
     */
    public NiceNumber invert(){
        // On a log scale this gives the reciprocal, so 2 (index 1) becomes 0.5 and 5 becomes 0.2;
        // on a linear scale it negates the value.
        return new NiceNumber(base, -index,log);
    }

    public boolean equals(Object a) {
       if (!(a instanceof NiceNumber)) return false; 
       NiceNumber bn = (NiceNumber) a;
       if (base == bn.base && index == bn.index && log == bn.log) return true;
       return false;
    }

    public int hashCode(){
       return MathUtils.hashCode(base) + 31 * MathUtils.hashCode(index) + 31*31 * MathUtils.hashCode(log);
    }
    
    public String toString() {
    	if (log){
    		return String.valueOf(value());
    	}
        // English symbols keep '.' as the decimal separator whatever the default locale.
        return new DecimalFormat("0" +  getFormatString(), (new DecimalFormatSymbols(Locale.ENGLISH))).format(value());
    }

    private String getFormatString() {
    	int count = getZeroCount();
    	if (count == 0) return "";
    	return "." + StringUtils.createString('0',getZeroCount());
    }

    private int getZeroCount() {
        // Decimals needed to show multiples of base: 0.1 gives 1 and 0.01 gives 2, since the
        // factor 1.1 keeps the logarithm off an exact integer.
        return base >= 1 ? 0 : MathUtils.ceil(-Math.log(base * 1.1) / Math.log(10));
    }

    public long getIndex(){
        return index;
    }

    public static double getUpperNiceBase(double s_) {
        double s = s_;
        if (s == 0) return 0d;
        int e = MathUtils.floor(Math.log10(s));
        double ee = Math.pow(10, e);
        double n = s / ee;
        // Picks 2, 5 or 10 times the decade of s, and the small tolerance keeps exact 2 and 5 as
        // they are: 3 gives 5, 7 gives 10, 0.03 gives 0.05.
        if (n > 5+5.e-14){
        	n = 1;
        	e++;
        	ee = Math.pow(10, e);
        } else
        if (n > 2+2.e-14){
        	n = 5;
        } else {
        	n = 2;
        } 
        return n*ee;
    }

	public String formatExponent() {
		long e;
		if (log){
			if (base == 2){
				// Subtracting 2 before dividing turns truncation into floor division for negative
				// indices, which matches value(): index -1 (0.5) and index -3 (0.1) both get
				// exponent -1.
				e = (index < 0?index-2:index)/3;
			} else {
				e = index * MathUtils.floor(Math.log10(base * 1.1));
			}
		} else {
			e = getExponent();
		}
		return toMarkup(String.valueOf(e));
	}

	public String toMarkup(){
		if (log) return "<script><body>"+formatMantisa()+"</body><sup>"+formatExponent()+"</sup></script>";
		return formatMantisa();
	}
	
	public String formatMantisa() {
		if (log){
			if (base == 2){
				int phase = (int)(index % 3);
				switch(phase){
				case -2: return toMarkup("2.10");
				case 1: return toMarkup("2.10");
				case -1: return toMarkup("5.10");
				case 2: return toMarkup("5.10");
				case 0: return toMarkup("1.10");
				default: return "";
				}
			}
			return toMarkup("10");
		}
		int e = getExponent();
		double ee = Math.pow(10,e);
		double n = value() / ee;
		// The number of digits after the point follows base relative to the exponent; base 0.5
		// gives one digit, so index 3 prints 1.5.
		int dlen = MathUtils.floor(Math.log10(base/ee * 1.11));
		if (dlen < 0){
			dlen = -dlen;
		} else {
			dlen = 0;
		}
		String m = new DecimalFormat("0."+StringUtils.createString('0',dlen),ENGLISH_SYMBOLS).format(n);
		m = StringUtils.removeTail(m, ".");
		return toMarkup(m);
	}

	private String toMarkup(String string) {
		// A leading minus becomes its own op element placed before the num.
		if (string.startsWith("-")) return "<op text=\"-\" /><num text=\""+string.substring(1)+"\" />"; 
		return "<num text=\""+string+"\" />"; 
	}

	public int getExponent() {
		if (log) return 0;
		final double b = base;
		int length = MathUtils.ceil(Math.log10(b)) + 1;
		// Rounds length down to a multiple of 3, where the added 300000, itself a multiple of 3,
		// keeps % non-negative: base 1000 gives 3, base 5 gives 0 and base 0.01 gives -3.
		return length-(length+300000)%3;
	}
	
}
