/*
 * Builds and caches small ARGB images for a soft shadow edge. Each pixel's alpha is the share of a
 * disc of the given radius that overlaps the shadow-casting area, scaled by intensity and tinted
 * with the key's colour. getShadowFragment looks a ShadowKey up in a static soft-valued map. On a
 * miss, createShadowFragment either draws the piece or rotates or flips the bottom or bottomRight
 * piece, which is fetched through the same cache. The drawing methods share one scheme:
 * createCircleBitmap gives the disc, a second boolean map gives the area, and alpha comes from
 * counting the cells where they overlap.
 */
package org.jallerex.utils.bitmap;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.jallerex.utils.geom.geom2d.CompoundShape;
import org.jallerex.utils.geom.geom2d.IShape2D;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.lang.SoftHashMap;
import org.jallerex.utils.math.MathUtils;

/**
 * <pre>
 * SoftShadow
 * Утилита для кэширования фрагментов 1 пиксельной тени.
 * Созданные изображения тени будут собраны при переполнении памяти.
 * </pre>
 */
public class SoftShadow {

	/**
	 * Names the piece of a shadow a key asks for. The other three sides come from bottom and the
	 * other three corners from bottomRight, while generic is drawn from an arbitrary shape.
	 */
	public enum Fragment {
		top,
		left,
		bottom,
		right,
		topLeft,
		topRight,
		bottomLeft,
		bottomRight,
		generic
	}

	/**
	 * Ключ, индексирующий созданные фрагменты.
	 */
	public static class ShadowKey {
		
		private int radius;
		private double intensity;
		private Fragment fragment;
		/**
		 * cx and cy are the corner's ellipse semi-axes and matter only for bottomRight keys.
		 */
		private int cx;
		private int cy;
		private Color color = Color.BLACK;
		/**
		 * Set only by the shape constructor and read only for generic keys.
		 */
		private Shape shape;
		
		/**
		 * Leaves cx and cy at 0, so a bottomRight key built this way gives the square corner.
		 */
		public ShadowKey(double intensity, int radius, Fragment fragment,
				Color color) {
			this.intensity = intensity;
			this.radius = radius;
			this.fragment = fragment;
			this.color = color;
		}

		public ShadowKey(double intensity, int radius, Fragment fragment,
				int cx, int cy, Color color) {
			this.intensity = intensity;
			this.radius = radius;
			this.fragment = fragment;
			this.cx = cx;
			this.cy = cy;
			this.color = color;
		}

		public ShadowKey(double intensity, int radius, Fragment fragment,
				IShape2D shape, Color color) {
			this.intensity = intensity;
			this.radius = radius;
			this.fragment = fragment;
			// The shape is converted once here, and equality and hashing then walk its AWT path.
			this.shape = shape.toAwt();
			this.color = color;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof ShadowKey))
				return false;
			ShadowKey peer = (ShadowKey) obj;
			if (fragment != peer.fragment)
				return false;
			// Generic keys compare outline, radius, intensity and colour but not cx or cy. The
			// others compare every field except the shape.
			if (fragment == Fragment.generic)
				return compareShape(shape, peer.shape) && radius == peer.radius
					&& intensity == peer.intensity && color.equals(peer.color);
			else if (radius == peer.radius && intensity == peer.intensity
					&& fragment == peer.fragment && cx == peer.cx
					&& cy == peer.cy && color.equals(peer.color))
				return true;
			else
				return false;
		}

		/**
		 * Walks both paths in step and fails as soon as one path ends first, a segment type
		 * differs, or the six-slot coordinate buffers differ.
		 */
		private boolean compareShape(Shape shape1, Shape shape2) {
			PathIterator iter1 = shape1.getPathIterator(null);
			PathIterator iter2 = shape2.getPathIterator(null);
			float c1[] = new float[6];
			float c2[] = new float[6];
			while(!iter1.isDone() || !iter2.isDone()) {
				if (iter1.isDone() || iter2.isDone())
					return false;
				int t1 = iter1.currentSegment(c1);
				int t2 = iter2.currentSegment(c2);
				if (t1 != t2)
					return false;
				if (!Arrays.equals(c1, c2))
						return false;
				iter1.next();
				iter2.next();				
			}
			return true;
		}

		@Override
		public int hashCode() {
			int h = fragment.ordinal();
			if (fragment == Fragment.generic) {
				PathIterator iter = shape.getPathIterator(null);
				float c[] = new float[6];
				while(!iter.isDone()) {
					int t = iter.currentSegment(c);
					
					h = 31*t;
					switch(t) {
					case PathIterator.SEG_CUBICTO:
						h = 31 * Float.floatToIntBits(c[5]);
						h = 31 * Float.floatToIntBits(c[4]);
					case PathIterator.SEG_QUADTO:
						h = 31 * Float.floatToIntBits(c[3]);
						h = 31 * Float.floatToIntBits(c[2]);
					case PathIterator.SEG_MOVETO:
					case PathIterator.SEG_LINETO:
						h = 31 * Float.floatToIntBits(c[1]);
						h = 31 * Float.floatToIntBits(c[0]);
						break;
					default:
						break;
					}

					iter.next();				
				}
				return h;
			} else {
				h = 31*h + MathUtils.hashCode(intensity);
				h = 31*h + radius;
				h = 31*h + cx;
				h = 31*color.getRGB();
				h = 31*cy;
				return h;
			}
		}
		
		@Override
		public String toString() {
			// For example, intensity 0.5 and radius 4 on a bottom key give "bottom @ 50.0% r4".
			return new StringBuilder().append(fragment).append(" @ ")
				.append(intensity * 100).append('%')
				.append(" r").append(radius).toString();
		}
		
		/**
		 * Keeps intensity, radius, corner sizes and colour and changes only the fragment, so side
		 * and corner keys reach the shared bottom and bottomRight cache entries; the shape is not
		 * carried over.
		 */
		public ShadowKey derive(Fragment f) {
			return new ShadowKey(intensity, radius, f, cx, cy, color);
		}
	}

	// -------------------------------------------------------------------------
	private static SoftHashMap<ShadowKey, BufferedImage> fragments 
		= new SoftHashMap<ShadowKey, BufferedImage>();

	/**
	 * Soft-map entries may vanish under memory pressure, so a later call with an equal key can
	 * rebuild the image. Callers get the cached instance itself.
	 */
	public static BufferedImage getShadowFragment(ShadowKey key) {
		BufferedImage image = fragments.get(key);
		if (image == null) {
			image = createShadowFragment(key);
			fragments.put(key, image);
		}
		return image;
	}
	
	private static BufferedImage createShadowFragment(ShadowKey key) {
		// Only bottom, bottomRight and generic are drawn directly. For example, a left key becomes
		// a bottom key with the same settings, which is fetched and cached and then rotated by 270
		// degrees.
		switch (key.fragment) {
		case top:
			return BitmapUtils.rotate180(getShadowFragment(
					key.derive(Fragment.bottom)));
		case left:
			return BitmapUtils.rotate270(getShadowFragment(
					key.derive(Fragment.bottom)));
		case bottom:
			return new SoftShadow().createBottomElement(key.intensity, key.radius, key.color);
		case right:
			return BitmapUtils.rotate90(getShadowFragment(
					key.derive(Fragment.bottom)));
		case topLeft:
			return BitmapUtils.rotate180(getShadowFragment(
					key.derive(Fragment.bottomRight)));
		case topRight:
			return BitmapUtils.flipY(getShadowFragment(
					key.derive(Fragment.bottomRight)));
		case bottomLeft:
			return BitmapUtils.flipX(getShadowFragment(
					key.derive(Fragment.bottomRight)));
		case bottomRight:
			// When both corner sizes are positive, the corner follows an ellipse with semi-axes cx
			// and cy; otherwise it is the plain corner where two straight edges meet.
			if (key.cx > 0 && key.cy > 0)
				return new SoftShadow().createCornerBottomRightElement(
						key.intensity, key.radius, key.cx, key.cy, key.color);
			else
				return new SoftShadow().createBottomRightElement(key.intensity, key.radius, key.color);
		case generic:
			return new SoftShadow().createGenericElement(
					key.intensity, key.radius, key.shape, key.color);
		default:
			throw new IllegalArgumentException(key.toString());						
		}
	}


	/** 
	 * 
	 * @param intensity
	 * @param radius - радиус тени
	 * @return компонента для нижней границы
	 */
	public BufferedImage createBottomElement(double intensity, int radius, Color color) {
		// Radius must be positive: radius 0 gives an empty disc and a zero-height image, which
		// BufferedImage rejects.
		boolean map[][] = createCircleBitmap(radius);
		int d = map.length;
		BufferedImage b = new BufferedImage(1, d, BufferedImage.TYPE_INT_ARGB);
		int all = 0; // общий вес
		for (int j=0; j<d; j++)
			for(int i=0;i<d; i++)
				if (map[i][j]) all++;

		// заполняем изображение
		int sum = 0;
		// Row j's alpha is the fraction of disc cells in rows 0..j, written at y = d-j-1 so the
		// top pixel is the fullest. With radius 1, d is 2 and the disc has the single cell (1,1),
		// so y=1 gets alpha 0 and y=0 gets intensity*255.
		for (int j=0; j<d; j++) {
			// суммируем строки
			for (int i=0; i<d; i++)
				if (map[i][j]) sum++;
			int alpha = MathUtils.round(intensity*255.0*sum/all);
			b.setRGB(0, d-j-1, new Color(color.getRed(), 
					color.getGreen(), color.getBlue(), alpha).getRGB());
		}		

		return b;
	}

	public BufferedImage createBottomRightElement(double intensity, int radius, Color color) {
		boolean map[][] = createCircleBitmap(radius);
		int d = map.length;

		int sum[][] = new int[d][d];
		BufferedImage b = new BufferedImage(d, d, BufferedImage.TYPE_INT_ARGB);

		int all = getWeight(map);

		// заполняем изображение
		for (int j=0; j<d; j++) {
			for (int i=0; i<d; i++) {
				int s = 0;
				// When i and j are both positive, s adds the left and upper counts and subtracts
				// the upper-left one. In the first row or column only the cell itself counts.
				if (i>0 && j>0) {
					s = sum[i-1][j] + sum[i][j-1] - sum[i-1][j-1];
				}
				if (map[i][j]) s++;
				sum[i][j] = s;
								
				int alpha = MathUtils.round(intensity*255.0*s/all);
				// The image is mirrored on both axes, so the cell with the largest count lands at
				// the top-left. With radius 1 only sum[1][1] is 1, so pixel (0,0) gets
				// intensity*255 and the other three stay transparent.
				b.setRGB(d-i-1, d-j-1, new Color(color.getRed(), 
						color.getGreen(), color.getBlue(), alpha).getRGB());
				
			}
		}

		return b;
	}

	/**
	 * Counts the true cells; callers divide by this to turn an overlap count into a fraction of
	 * the disc.
	 */
	private int getWeight(boolean map[][]) {
		int d = map.length;
		int all = 0; // общий вес
		for (int j=0; j<d; j++)
			for(int i=0;i<d; i++)
				if (map[i][j]) all++;
		return all;
	}

	public BufferedImage createCornerBottomRightElement(double intensity, 
			int radius, int cx, int cy, Color color) {
		boolean map[][] = createCircleBitmap(radius);
		boolean shape[][] = createCornerShapeBitmap(radius, cx, cy);
		return createConvolutionBitmap(intensity, map, shape, color);
	}


	public BufferedImage createGenericElement(double intensity, int radius,
			Shape shape, Color color) {
		boolean map[][] = createCircleBitmap(radius);
		boolean shapeMap[][] = createGenericShapeBitmap(radius, shape);
		return createConvolutionBitmap(intensity, map, shapeMap, color);
	}


	/**
	 * bmp must be more than d cells wider and taller than the disc, because the output is (bmp
	 * width - d) by (bmp height - d) and BufferedImage rejects a zero or negative size.
	 */
	private BufferedImage createConvolutionBitmap(double intensity,
			boolean[][] circle, boolean[][] bmp, Color color) {
		int d = circle.length;
		int w = bmp.length - d;
		int h = bmp[0].length - d;
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int totalWeight = getWeight(circle);
		// заполняем изображение
		for (int j=0; j<h; j++) {
			for (int i=0; i<w; i++) {
				// вес пересечения круга с формой
				int wg = 0;
				// Pixel (i,j) counts the disc cells that fall on set cells of bmp when the disc's
				// top-left corner is placed at (i,j).
				for (int x=0; x<d; x++)
					for (int y=0; y<d; y++)
						if (circle[x][y] && bmp[x+i][y+j]) wg++;
				int alpha = MathUtils.round(intensity*255.0*wg/totalWeight);
				b.setRGB(i, j, new Color(color.getRed(), 
						color.getGreen(), color.getBlue(), alpha).getRGB());
			}
		}

		return b;
	}

	public boolean[][] createCornerShapeBitmap(int radius, int cx, int cy) {
		// d is the disc diameter and the map is (2d+cx) by (2d+cy), so the convolution output is
		// (d+cx) by (d+cy). For example, radius 1 with cx = cy = 2 gives a 6x6 map and a 4x4
		// image.
		int d = 2*radius;		
		int w = 2*d + cx;
		int h = 2*d + cy;
		boolean map[][] = new boolean[w][h];
		// Set cells form a band d wide along the left and top edges plus the inside of an ellipse
		// centred at (d,d), tested as (i-d)²/cx² + (j-d)²/cy² < 1 multiplied through by s2. s2
		// fits in an int only while cx*cy stays below 46341.
		int s2 = cx*cx*cy*cy;
		for (int j=0; j<h; j++)
			for (int i=0; i<w; i++)
				map[i][j] = (i<d && j<h-d) || (j<d && i<w-d) 
					|| MathUtils.sqr(i-d)*cy*cy + MathUtils.sqr((j-d))*cx*cx < s2;
		return map;
	}

	public boolean[][] createGenericShapeBitmap(int radius, Shape shape) {
		int d = 2*radius;
		Rectangle shapeBox = CompoundShape.fromAwtShape(shape).getBoundingRect(false);
		
		int w = MathUtils.ceil(shapeBox.getWidth());
		int h = MathUtils.ceil(shapeBox.getHeight());
		
		// Shape samples are taken at pixel centres and shifted by d, leaving a margin of d on
		// every side so the disc can slide fully off the shape. The output is (w+d) by (h+d).
		boolean map[][] = new boolean[w+2*d][h+2*d];
		for (int j=0; j<h; j++)
			for (int i=0; i<w; i++)
				map[i+d][j+d] = shape.contains(i + 0.5, j + 0.5);
		return map;
	}

	private boolean[][] createCircleBitmap(int radius) {
		int d = 2*radius;
		boolean map[][] = new boolean[d][d];
		int r2 = radius*radius;
		for (int j=0; j<d; j++) 
			for (int i=0; i<d; i++) {
				// A cell is inside when its corner's squared distance to (radius, radius) is below
				// radius squared. Radius 1 gives a 2x2 map with only (1,1) set.
				boolean inside = (i-radius)*(i-radius) + (j-radius)*(j-radius) < r2;
				map[i][j] = inside;
			}
		return map;
	}

	private static void testMap() {
		boolean map[][] = new SoftShadow().createCircleBitmap(20);
		printMap(map);
	}

	/**
	 * Prints one line per second index with "x" for set cells. It takes the line length from
	 * map[0].length but indexes map[i][j], so the map must be square.
	 */
	private static void printMap(boolean[][] map) {
		for (int j=0; j<map.length; j++) {
			for (int i=0; i<map[0].length; i++)
				System.out.print(map[i][j] ? "x" : " ");
			System.out.println();
		}
		
	}

}
