package org.jallerex.utils.misc.splash;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class SplashScreenWithVersionTest {

	@Test
	public void showsSplashWithVersionAndDate() throws Exception {
		Icon icon = SplashScreenWithVersion.getIcon(SplashScreenWithVersionTest.class, "splash", "1.2", "2026-12-17");
		assertEquals(300, icon.getIconWidth());
		// painted at the top and lower down, the text moves with the icon
		for (int dy : new int[] { 0, 40 }) {
			BufferedImage image = new BufferedImage(300, 120 + dy, BufferedImage.TYPE_INT_RGB);
			icon.paintIcon(null, image.getGraphics(), 0, dy);
			int text = 0;
			// the version and date lines start 166 pixels left of the right edge, 66 and 50 above the bottom
			for (int x = 134; x < 300; x++)
				for (int y = 54 + dy; y < 84 + dy; y++)
					if (image.getRGB(x, y) != 0xffffffff)
						text++;
			assertTrue(text > 50);
			assertEquals(0xffffffff, image.getRGB(100, 60 + dy));
		}

		SplashScreen[] splash = new SplashScreen[1];
		SwingUtilities.invokeAndWait(() -> splash[0] = new SplashScreenWithVersion(SplashScreenWithVersionTest.class, "splash", "1.2", "2026-12-17"));
		assertSame(splash[0], SplashScreen.getInstance());
		assertTrue(splash[0].isVisible());
		assertSame(splash[0], SplashScreen.disposeLater());
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(SplashScreen.getInstance());
		assertFalse(splash[0].isDisplayable());
		assertFalse(splash[0].getOwner().isDisplayable());
	}
}
