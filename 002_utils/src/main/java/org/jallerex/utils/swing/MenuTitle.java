package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Заголовок меню в виде непрозрачного label с иконкой, сдвинутой вправо.
 */
public class MenuTitle extends JLabel {
	/**
	 * Paints nothing but reports a 1x1 size, so the one-argument constructor still gets the padded
	 * wrapper below and the text starts after 1 + 15 = 16 pixels.
	 */
	public static class NullIcon implements Icon{
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
		}
		
		@Override
		public int getIconWidth() {
			return 1;
		}
		
		@Override
		public int getIconHeight() {
			return 1;
		}
	}
	
	/**
	 * @param text текст содержимого.
	 */
	public MenuTitle(String text) {
		this(text, new NullIcon());
	}
	
	/**
	 * @param text текст содержимого.
	 * @param icon иконка слева. Если равна {@code null}, то слева ничего не будет.
	 */
	public MenuTitle(String text, final Icon icon) {
		super(text);
		if (icon != null) {
			setIcon(new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					icon.paintIcon(c, g, x + getPad(), y);
				}
				
				@Override
				public int getIconWidth() {
					return icon.getIconWidth() + getPad();
				}
				
				@Override
				public int getIconHeight() {
					// The row is at least 18 pixels tall, so a 16-pixel icon still yields 18.
					return Math.max(18, icon.getIconHeight());
				}
			});
		}
		setOpaque(true);
	}
	
	public Dimension getMaximumSize() {
		return new Dimension(0x7fff, 0x7fff);
	}
	
	private int getPad() {
		return 15;
	}
	
	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}
}
