/*
 * Paints a fixed-size header strip from a BannerSpec: white fading to pale blue at the right end,
 * an optional icon right-aligned and vertically centred, a bold title and a wrapped plain
 * subtitle. A null spec yields an empty strip with no icon or text.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jallerex.utils.paragraph.Paragraph;

public class Banner extends JComponent {
	public static class BannerSpec {
		String title;
		String subTitle;
		Icon icon;
		
		public BannerSpec(String title, String subTtitle, Icon icon) {
			super();
			this.title = title;
			this.subTitle = subTtitle;
			this.icon = icon;
		}
	}
	
	private Icon icon;
	private BannerSpec spec;
	
	public Banner(BannerSpec spec) {
		setBorder(new EmptyBorder(5, 5, 10, 20));
		this.spec = spec;
		icon = spec != null ? spec.icon : null;
		setFocusable(false);
	}

	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		// With the default border (top 5, left 5, bottom 10, right 20) and a 48x48 icon this gives
		// 73 by 63; without an icon the 35 floor gives 25 by 50.
		return new Dimension(
			insets.left + insets.right + (icon != null ? icon.getIconWidth() : 0),
			insets.top + insets.bottom + Math.max(35, icon != null ? icon.getIconHeight() : 0)
		);
	}

	@Override
	public Dimension getMinimumSize() {
		// Minimum and maximum both equal the preferred size, so layouts that honour them cannot
		// stretch or shrink the banner.
		return getPreferredSize();
	}

	@Override
	public void setBorder(Border border) {
		super.setBorder(border);
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Paint paint = g2.getPaint();
		g2.setColor(Color.WHITE);
		// Colours fade along the line from (width - height/2, 0) to the bottom-right corner.
		// Because the gradient is acyclic, points before its start stay white, so most of the
		// 3×height strip remains white.
		int w = (getHeight() * 3);
		g2.fillRect(0, 0, getWidth() - w, getHeight());
		g2.setPaint(new GradientPaint(getWidth() - getHeight() / 2, 0, new Color(255, 255, 255), getWidth(), getHeight(), new Color(192, 204, 255)));
		g2.fillRect(getWidth() - w, 0, w, getHeight());
		g2.setPaint(paint);
		g2.setColor(Color.BLACK);

		if (icon != null)
			icon.paintIcon(this, g, getWidth() - icon.getIconWidth() - getInsets().right , (getHeight() - icon.getIconHeight()) / 2);
		
		MySwingUtils.setTextAntialiasing(g, true);
		g.setColor(Color.BLACK);
		
		if (spec != null && spec.title != null) {
			g.setFont(new Font("Dialog", Font.BOLD, 14));
			g.drawString(spec.title, 10, 20);
		}

		if (spec != null && spec.subTitle != null) {
			g.setFont(new Font("Dialog", Font.PLAIN, 12));
			// Text positions are fixed pixel offsets that ignore the insets; each subtitle line
			// sits 16 px below the previous one, starting at baseline 38.
			String lines[] = Paragraph.format(spec.subTitle, 60, "\n").split("\n");
			int y = 38; 
			for (String line : lines) {
				g.drawString(line, 20, y); y += 16;
			}
		}

		super.paintComponent(g);
	}
}
