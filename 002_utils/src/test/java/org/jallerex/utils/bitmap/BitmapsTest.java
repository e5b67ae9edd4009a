/*
 * Exercises the bitmap package: SoftShadow fragments and their cache, shadows cast by
 * BufferedGraphics, and the BitmapUtils transforms. It also covers WeakImage storage, ColorVector
 * arithmetic and image generators that write PNG files into a temporary folder. Most checks read
 * single pixels, often only their alpha channel.
 */
package org.jallerex.utils.bitmap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.jallerex.utils.bitmap.SoftShadow.Fragment;
import org.jallerex.utils.bitmap.SoftShadow.ShadowKey;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.icons.IconStop;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BitmapsTest {

	/**
	 * getRGB returns packed ARGB. The unsigned shift by 24 leaves only the alpha byte, 0 to 255,
	 * where a signed shift would give -1 for an opaque pixel.
	 */
	private static int alpha(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) >>> 24;
	}

	@Test
	public void softShadowFragmentsFaceTheShape() {
		// With radius 2 the bottom strip is 1 pixel wide and 4 rows tall. It is fully opaque in
		// row 0, which touches the shape, and clear in row 3.
		BufferedImage bottom = SoftShadow.getShadowFragment(new ShadowKey(1.0, 2, Fragment.bottom, Color.BLACK));
		assertEquals(1, bottom.getWidth());
		assertEquals(4, bottom.getHeight());
		assertEquals(255, alpha(bottom, 0, 0));
		assertEquals(0, alpha(bottom, 0, 3));
		// the right strip lies beside the shape: darkest at its left, as is the left strip at its right
		BufferedImage right = SoftShadow.getShadowFragment(new ShadowKey(1.0, 2, Fragment.right, Color.BLACK));
		assertEquals(4, right.getWidth());
		assertEquals(255, alpha(right, 0, 0));
		BufferedImage left = SoftShadow.getShadowFragment(new ShadowKey(1.0, 2, Fragment.left, Color.BLACK));
		assertEquals(255, alpha(left, 3, 0));
		// The top-right corner is darkest at its bottom-left pixel (0, 3), the corner nearest the
		// shape.
		BufferedImage topRight = SoftShadow.getShadowFragment(new ShadowKey(1.0, 2, Fragment.topRight, Color.BLACK));
		assertEquals(255, alpha(topRight, 0, 3));
		// generic fragments of one shape but another radius are cached apart
		Rectangle box = new Rectangle(0, 0, 6, 4);
		BufferedImage g2 = SoftShadow.getShadowFragment(new ShadowKey(1.0, 2, Fragment.generic, box, Color.BLACK));
		BufferedImage g3 = SoftShadow.getShadowFragment(new ShadowKey(1.0, 3, Fragment.generic, box, Color.BLACK));
		// For the 6x4 box the width is the box width plus twice the radius: 6 + 4 = 10 and 6 + 6 =
		// 12. The different widths show the cache keeps the two radii apart.
		assertEquals(10, g2.getWidth());
		assertEquals(12, g3.getWidth());
	}

	@Test
	public void bufferedGraphicsCastsShadow() {
		BufferedGraphics bg = new BufferedGraphics(20, 20, BufferedImage.TYPE_INT_ARGB, null);
		bg.getGraphics().setColor(Color.RED);
		bg.getGraphics().fillRect(5, 5, 10, 10);
		// The red square covers 5 to 14 on both axes. So (10, 10) lies inside it, (1, 1) lies well
		// outside, and (4, 10) lies one pixel left of its edge, where the blur gives partial
		// alpha.
		BufferedImage shadow = bg.shadow(2, 1.0).getImage();
		assertEquals(255, alpha(shadow, 10, 10));
		assertEquals(0, alpha(shadow, 1, 1));
		int edge = alpha(shadow, 4, 10);
		assertTrue(edge > 0 && edge < 255, "" + edge);
	}

	@Test
	public void imageOperations() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, Color.RED.getRGB());
		// a quarter turn counter-clockwise takes the top left pixel to the bottom left
		BufferedImage turned = BitmapUtils.rotate90(image);
		// The 3x2 image becomes 2x3 after a quarter turn. Rotating by 180 moves (0, 0) to (width -
		// 1, height - 1), which is (2, 1).
		assertEquals(Color.RED.getRGB(), turned.getRGB(0, 2));
		assertEquals(Color.RED.getRGB(), BitmapUtils.rotate270(image).getRGB(1, 0));
		assertEquals(Color.RED.getRGB(), BitmapUtils.rotate180(image).getRGB(2, 1));
		// Pixel (1, 1) was never set, so it is fully transparent, and the copy shows the white
		// background there.
		BufferedImage rgb = BitmapUtils.rgbCopy(image, Color.WHITE);
		assertEquals(Color.WHITE.getRGB(), rgb.getRGB(1, 1));
		BitmapUtils.substituteColor(image, Color.RED, Color.GREEN);
		assertEquals(Color.GREEN.getRGB(), image.getRGB(0, 0));
		// Resampling to 6x4 doubles both sides, and the top-left pixel stays green.
		BufferedImage big = BitmapUtils.resample(image, new Dimension(6, 4));
		assertEquals(4, big.getHeight());
		assertEquals(Color.GREEN.getRGB(), big.getRGB(0, 0));

		// a weak image keeps its pixels through encoding and soft release
		WeakImage weak = new WeakImage(BitmapUtils.toImage(image));
		assertEquals(3, weak.getWidth());
		// getData gives the encoded form, and a second WeakImage built from it must decode to the
		// same pixels.
		assertEquals(Color.GREEN.getRGB(), new WeakImage(weak.getData()).getImage().getRGB(0, 0));
		// The edit is made on the locked image and marked with setModified before unlock. The data
		// read afterwards must then carry the blue pixel.
		BufferedImage locked = weak.lock();
		locked.setRGB(1, 1, Color.BLUE.getRGB());
		weak.setModified();
		weak.unlock();
		assertEquals(Color.BLUE.getRGB(), new WeakImage(weak.getData()).getImage().getRGB(1, 1));

		// a code-drawn icon asks the component it is painted on whether it is enabled
		assertEquals(255, alpha(BitmapUtils.toBufferedImage(new IconStop()), 8, 8));

		// Combining with weight 0.25 takes a quarter of the vector and three quarters of the
		// colour: 200 * 0.25 = 50 red and 100 * 0.75 = 75 blue.
		assertEquals(new Color(50, 0, 75), new ColorVector(200, 0, 0).combine(new Color(0, 0, 100), 0.25).getAsColor());
		// Components outside the byte range are clamped: 300 becomes 255 and -5 becomes 0.
		assertEquals(new Color(255, 0, 0), new ColorVector(300, -5, 0).getAsColor());
	}

	/**
	 * Draws a black circle filling an 8x8 image over the generator's background. getFileName
	 * returns a path with no extension, and the test later reads the same path with ".png" added.
	 */
	private static class Square extends AntialiasImageGenerator {
		File file;

		@Override
		protected void render() {
			renderBackground();
			g.setColor(Color.BLACK);
			g.fillOval(0, 0, 8, 8);
		}

		@Override
		protected Dimension getDimension() {
			return new Dimension(8, 8);
		}

		@Override
		protected String getFileName() {
			return file.getPath();
		}
	}

	public enum Shade { light, dark }

	@Test
	public void generatorsWriteImages(@TempDir Path dir) throws Exception {
		Square square = new Square();
		square.file = dir.resolve("square").toFile();
		// run renders the image and writes square.png next to the given path.
		square.run();
		BufferedImage written = ImageIO.read(dir.resolve("square.png").toFile());
		assertEquals(Color.BLACK.getRGB(), written.getRGB(4, 4));
		// antialiasing leaves grey on the rim of the circle
		int rim = new Color(written.getRGB(1, 1)).getRed();
		assertTrue(rim > 0 && rim < 255, "" + rim);
		// a file that cannot be written is not taken as saved
		square.file = dir.resolve("missing/square").toFile();
		assertThrows(RuntimeException.class, square::run);

		// one image per enum constant
		new EnumIconGenerator(Shade.class) {
			@Override
			protected void render() {
				g.setColor(value == Shade.dark ? Color.BLACK : Color.WHITE);
				g.fillRect(0, 0, 4, 4);
			}

			@Override
			protected Dimension getDimension() {
				return new Dimension(4, 4);
			}

			@Override
			protected String getFileName() {
				return dir.resolve(value.toString()).toString();
			}
		}.run();
		assertEquals(Color.BLACK.getRGB(), ImageIO.read(dir.resolve("dark.png").toFile()).getRGB(0, 0));
		assertEquals(Color.WHITE.getRGB(), ImageIO.read(dir.resolve("light.png").toFile()).getRGB(0, 0));

		// a bitmap source: the corner colour becomes transparent and the result is 16x16
		File source = dir.resolve("org/jallerex/utils/bitmap/short.png").toFile();
		source.getParentFile().mkdirs();
		// The whole 32x32 image gets the graphics' default colour, with a single red pixel at its
		// centre. The corner pixel's colour is the one that becomes transparent.
		BufferedImage bmp = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		bmp.getGraphics().fillRect(0, 0, 32, 32);
		bmp.setRGB(16, 16, Color.RED.getRGB());
		ImageIO.write(bmp, "png", source);
		BufferedImage icon = new BitmapSourceIcon() {
			@Override
			protected String getSourcePrefix() {
				return dir.toString();
			}
		}.renderImage();
		// The 32-pixel source comes out at 16 pixels. Its centre, taken from the non-corner
		// colour, keeps some alpha.
		assertEquals(16, icon.getWidth());
		assertEquals(0, alpha(icon, 0, 0));
		assertTrue(alpha(icon, 8, 8) > 0);
	}
}
