package org.jallerex.utils.bitmap.rtrace;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class RayTracerTest {

	private static int red(BufferedImage image, int x, int y) {
		return new Color(image.getRGB(x, y)).getRed();
	}

	@Test
	public void drawsLitSphere() {
		BufferedImage image = new BufferedImage(110, 110, BufferedImage.TYPE_INT_RGB);
		new RayTracer(image).setColor(new Color(200, 0, 0)).drawSphere(5, 5, 100, 100, 0.3);
		// corners of the box stay untouched; the light comes from the upper left front, so the
		// surface facing it gets full colour and the lower right ambient light only
		assertEquals(0, image.getRGB(6, 6) & 0xffffff);
		assertEquals(200, red(image, 31, 31), 2);
		assertEquals(60, red(image, 95, 75));
		assertEquals(0, new Color(image.getRGB(55, 55)).getGreen());
	}

	@Test
	public void texturedSphereLooksUpCubeFaces() {
		BufferedImage[] faces = new BufferedImage[6];
		for (int i = 0; i < faces.length; i++) {
			faces[i] = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 2; x++) {
				// the upper row red, the lower row blue
				faces[i].setRGB(x, 0, Color.RED.getRGB());
				faces[i].setRGB(x, 1, Color.BLUE.getRGB());
			}
		}
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		new RayTracer(image).setTexture(new SphericalTexture(faces)).drawSphere(0, 0, 100, 100, 1.0);
		// the front face runs v along y: red above the centre, blue below
		assertEquals(Color.RED.getRGB(), image.getRGB(50, 30));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(50, 70));
		// the left face seen from the front lies in its lower half (v = 1 - z)
		assertEquals(Color.BLUE.getRGB(), image.getRGB(2, 50));
	}
}
