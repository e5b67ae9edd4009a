/*
 * Pairs a distance from a point to a segment with the parameter position on the segment where that
 * distance is reached; Line.distance reports 0 or 1 when the nearest point is an endpoint.
 */
package org.jallerex.utils.geom.geom2d;

/**
 * Trieda predstavuje vysledok merania vzdialenosti vektoru so sekciami
 */
public class Distance {
	private double distance;
	private double position;

	public Distance(double distance, double position) {
		super();
		this.distance = distance;
		this.position = position;
	}

	public final double getDistance() {
		return distance;
	}

	public final double getPosition() {
		return position;
	}


	@Override
	public String toString() {
		return new StringBuilder("(d=").append(distance).append(", t=").append(position).append(")").toString();
	}
}
