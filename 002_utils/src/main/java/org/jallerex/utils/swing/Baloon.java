package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.jallerex.utils.geom.geom2d.Point;

/**
 * Speech balloon with a text (plain or HTML), drawn above and to the left of its point, with its
 * tail ending at that point. BaloonManager shows it in a window's layered pane.
 */
public class Baloon extends JPanel {
	private static final int TAIL = 10, ARC = 12;
	private Point point = Point.ZERO;

	public Baloon(String text) {
		super(new BorderLayout());
		setOpaque(false);
		setBorder(new EmptyBorder(6, 8, 6 + TAIL, 8));
		add(new JLabel(text), BorderLayout.CENTER);
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	/** Sizes the balloon to its text and places it so its tail ends at the point. */
	public void validateData() {
		Dimension d = getPreferredSize();
		java.awt.Point p = point.toAwtRound();
		setBounds(p.x - d.width, p.y - d.height, d.width, d.height);
		validate();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth() - 1, h = getHeight() - 1 - TAIL;
		Polygon tail = new Polygon(new int[] { w - 3 * TAIL, w - TAIL, w }, new int[] { h - 1, h - 1, h + TAIL }, 3);
		g2.setColor(UIManager.getColor("ToolTip.background"));
		g2.fillRoundRect(0, 0, w, h, ARC, ARC);
		g2.fillPolygon(tail);
		g2.setColor(UIManager.getColor("ToolTip.foreground"));
		g2.drawRoundRect(0, 0, w, h, ARC, ARC);
		g2.drawLine(w - 3 * TAIL, h, w, h + TAIL);
		g2.drawLine(w - TAIL, h, w, h + TAIL);
		g2.dispose();
	}
}
