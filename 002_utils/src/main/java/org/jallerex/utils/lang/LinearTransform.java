/*
 * Affine map x -> (x - origin) * scale; transformInverse undoes it, and inverse() returns a
 * transform whose transform equals this one's transformInverse.
 */
package org.jallerex.utils.lang;

public class LinearTransform {
	private double origin;
	private double scale;
	
	public static final LinearTransform IDENTITY = new LinearTransform(0,1);
	
	public LinearTransform(double origin,double scale){
		this.origin = origin;
		this.scale = scale;
	}
	
	public double getOrigin(){
		return origin;
	}
	
	public double getScale(){
		return scale;
	}
	
	public double transform(double a){
		return (a - origin)*scale;
	}
	
	public double transformInverse(double a){
		return a/scale + origin;
	}
	
	public LinearTransform inverse(){
		return new LinearTransform(-origin*scale,1/scale);
	}
	
	public static LinearTransform create(double min,double max, double min2, double max2){
		double scale = (max-min)/(max2-min2);
		// The result sends min2 to min and max2 to max: min 0, max 10, min2 0, max2 1 give scale
		// 10 and origin 0, so transform(1) is 10.
		return new LinearTransform(min2 - min/scale,scale);
	}

}
