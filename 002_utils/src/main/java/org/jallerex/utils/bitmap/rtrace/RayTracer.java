/*
 * Renders one shaded sphere into a BufferedImage by casting a ray along +z for each pixel of a w
 * by h box. Each hit is lit by an ambient term plus a diffuse term from a fixed light direction.
 * The base colour is either a single fixed colour or a lookup into a six-face SphericalTexture.
 * The setters return this so they can be chained before drawSphere.
 */
package org.jallerex.utils.bitmap.rtrace;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

import org.jallerex.utils.bitmap.rtrace.SphericalTexture.Segment;
import org.jallerex.utils.geom.geom3d.Line;
import org.jallerex.utils.geom.geom3d.Point;
import org.jallerex.utils.geom.geom3d.Sphere;

public class RayTracer {
	private BufferedImage image;
	private SphericalTexture texture;
	private Color color;

	public RayTracer(BufferedImage img) {
		this.image = img;
	}

	public RayTracer setTexture(SphericalTexture texture) {
		this.texture = texture;
		return this;
	}

	public RayTracer setColor(Color color) {
		this.color = color;
		return this;
	}

	public void drawSphere(int x, int y, int w, int h, double ambient) {
		double rad = w / 2.0;
		Sphere s = new Sphere(new Point(0, 0, 0), rad);
		double irad = 1.0 / rad;
		double diffuse = 1.0 - ambient;

		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				double xx = i - rad;
				double yy = j - h / 2.0;
				Line v = new Line(new Point(xx, yy, 0), new Point(xx, yy, 1));
				Point p = s.nearestIntersect(v);
				// Pixels whose ray misses the sphere are left unchanged in the image.
				if (p != Point.INVALID) {
					Line light = new Line(new Point(0, 0, 0), new Point(1, 1,
							1.5));
					Line normal = new Line(new Point(0, 0, 0), p);
					// The scalar product is negated and then floored at zero, so surface turned
					// away from the light gets only the ambient share.
					double sangle = -normal.scalarProd(light);

					if (sangle < 0)
						sangle = 0;

					double intensity = ambient + diffuse * sangle;

					// Dividing by the radius turns the hit point into a unit-sphere point, which
					// is what getColor works from.
					Color color = getColor(p.scale(irad));
					int r = (int) (intensity * color.getRed());
					int g = (int) (intensity * color.getGreen());
					int b = (int) (intensity * color.getBlue());
					Color pcolor = new Color(r, g, b);

					image.setRGB(x + i, y + j, pcolor.getRGB());
				}
			}
	}

	/**
	 * Projects a point of the unit sphere onto the dominant cube face and
	 * looks up the texture color at that position.
	 */
	private Color getColor(Point point) {
		// A non-null fixed colour takes precedence, and the texture is then never consulted.
		if (color != null)
			return color;
		double s3 = Math.sqrt(3);
		TreeMap<Double, Segment> table = new TreeMap<Double, Segment>();
		if (point.getX() > 0)
			table.put(point.getX(), Segment.RIGHT);
		if (point.getX() < 0)
			table.put(-point.getX(), Segment.LEFT);
		if (point.getY() > 0)
			table.put(point.getY(), Segment.BOTTOM);
		if (point.getY() < 0)
			table.put(-point.getY(), Segment.TOP);
		if (point.getZ() > 0)
			table.put(point.getZ(), Segment.BACK);
		if (point.getZ() < 0)
			table.put(-point.getZ(), Segment.FRONT);
		// The largest absolute coordinate picks the face; for (0.6, -0.8, 0) the table holds 0.6
		// for RIGHT and 0.8 for TOP, so TOP is chosen.
		double p = table.lastKey();
		Segment segment = table.get(p);
		point = new Line(Point.ZERO, point).getPoint(1.0 / s3 / p).scale(s3);
		// Shifts coordinates from the range -1..1 into 0..1; for example -1 becomes 0 and 1
		// becomes 1.
		point = point.scale(0.5).plus(new Point(0.5, 0.5, 0.5));

		switch (segment) {
		case LEFT:
			return texture.getColor(segment, point.getY(), 1 - point.getZ());
		case RIGHT:
			return texture.getColor(segment, point.getY(), point.getZ());
		case TOP:
			return texture.getColor(segment, point.getX(), point.getZ());
		case BOTTOM:
			return texture.getColor(segment, point.getX(), point.getZ());
		case FRONT:
			return texture.getColor(segment, point.getX(), point.getY());
		case BACK:
			return texture.getColor(segment, 1 - point.getX(), point.getY());
		}
		return texture.getColor(segment, 0, 0);
	}

}
