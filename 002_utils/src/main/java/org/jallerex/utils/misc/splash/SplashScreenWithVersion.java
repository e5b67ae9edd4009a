/*
 * Builds a splash icon from the resource "name.png" beside a class and draws a version line and a
 * release-date line over it on every paint. It then shows that icon through the base splash
 * dialog.
 */
package org.jallerex.utils.misc.splash;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.Exceptions;

public class SplashScreenWithVersion extends SplashScreen {
	public static final Color TEXT_COLOR = new Color(100, 100, 200);

	/**
	 * Unlike SplashScreen.show, a read failure surfaces as an exception from getIcon rather than a
	 * null result.
	 */
	public SplashScreenWithVersion(Class loc, String name, String version, String relDate) {
		super(getIcon(loc, name, version, relDate));
	}

	/**
	 * Returns an ImageIcon subclass whose paintIcon first paints the image and then draws the two
	 * text lines in TEXT_COLOR with anti-aliasing.
	 */
	public static Icon getIcon(Class loc, String name, String version, String relDate) {
		String fn = ClassUtils.getLocalClassPath(loc) + "/" + name + ".png";
		try {
			final Image image = Toolkit.getDefaultToolkit().createImage(
				IOUtils.loadBinaryFile(loc.getClassLoader().getResourceAsStream(fn))
			);
			return new ImageIcon(image) {
				@Override
				public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
					super.paintIcon(c, g, x, y);
					g.setColor(TEXT_COLOR);
					g.setFont(new Font("Dialog", 0, 11));
					((Graphics2D) g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON
					);
					// The two lines sit 66 and 50 pixels above the icon's bottom edge, which puts
					// them 16 pixels apart; drawString adds the font ascent, so these values are
					// the tops of the text.
					drawString("Version: " + version, g, x, y + getIconHeight() - 66);
					drawString("Release Date: " + relDate, g, x, y + getIconHeight() - 50);
				}

				private void drawString(String s, Graphics g, int x, int y) {
					FontMetrics fm = g.getFontMetrics();
					fm.getStringBounds(s, g).getBounds();
					// The text starts 166 pixels left of the icon's right edge; for example, a
					// 400-pixel-wide icon painted at x=0 gets text at x=234.
					g.drawString(s, x + this.getIconWidth() - 166, y + fm.getAscent());
				}
			};
		} catch (IOException e) {
			// An IOException is passed through Exceptions.wrap and thrown, so this constructor
			// path has no checked exception.
			throw Exceptions.wrap(e);
		}
	}
}
