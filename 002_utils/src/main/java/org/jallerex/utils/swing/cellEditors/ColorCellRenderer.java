/*
 * Table renderer for Color values that shows a small swatch icon and the colour's locale-aware
 * name in sentence case. Non-colour values get no icon and null text. The swatch icon is public
 * and shared by other colour widgets.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JTable;

import org.jallerex.utils.colors.ColorManager;
import org.jallerex.utils.lang.StringUtils;

public class ColorCellRenderer extends RendererBase {
	public ColorCellRenderer(boolean indicateInherited) { super(indicateInherited); }

	@Override protected Icon getCellIcon(Object value) {
		return value instanceof Color ? getColorIcon(value) : null;
	}
	
	/**
	 * Returns null for null or non-Color input. The 16x16 icon fills a 15x13 area at (1,2) and
	 * outlines it in light grey.
	 */
	public static Icon getColorIcon(final Object object) {
		if (object == null || ((object instanceof Color) == false)) return null;
		return new Icon() {
			@Override public void paintIcon(Component c, Graphics g, int x, int y) {
				Color color = (Color) object;
				Rectangle r = new Rectangle(0, 1, 15, 13);
				Graphics2D g2 = (Graphics2D) g;
				final AffineTransform t = g2.getTransform();
				g.translate(x, y);
				// For translucent colours, a checkerboard of 2x2 squares is drawn first, 7 across
				// and 6 down, white where the column and row parity match. A gradient then runs
				// from the opaque version of the colour at the top left to the real colour at the
				// bottom right, so transparency shows.
				if (color.getAlpha() != 255) {
					for (int j=0; j<6; j++) 
						for (int i=0; i<7; i++) {
							g.setColor((i&1) == (j&1) ? Color.WHITE : Color.BLACK);
							g.fillRect(2*i+1, 2*j+2, 2, 2);
						}
					Paint oldPaint = g2.getPaint();
					g2.setPaint(new GradientPaint(1.0f, 2.0f, new Color(color.getRGB()), 15.0f, 13.0f, color));
					g.fillRect(1, 2, 15, 13);
					g2.setPaint(oldPaint);
				} else {
					g.setColor(color);
					g.fillRect(1, 2, 15, 13);
				}
				g.setColor(Color.LIGHT_GRAY);
				g2.draw(r);
				// Restores the transform saved before translate, so the graphics passed in are
				// left with their original origin.
				g2.setTransform(t);
			}
			
			@Override public int getIconWidth() { return 16; }
			@Override public int getIconHeight() { return 16; }
		};
	}
	@Override protected String getCellText(JTable table, Object value, int row, int column) {
		return  value instanceof Color ? StringUtils.convertToSentenceCase(ColorManager.toString((Color) value, getLocale())) : null;
	}
}
