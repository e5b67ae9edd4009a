package org.jallerex.utils.misc.textEditor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class TextComparatorPanelTest {

	/**
	 * Lays the panel over the two widgets out in the frame, 600 x 250.
	 */
	private static TextComparatorPanel show(JFrame frame, TextWidget left, TextWidget right) {
		TextComparatorPanel panel = new TextComparatorPanel(left, right);
		frame.setContentPane(panel);
		frame.pack();
		frame.setSize(600, 250);
		frame.validate();
		panel.updateScrollRanges();
		return panel;
	}

	@Test
	public void paintsChangesAndScrollsInStep() throws Exception {
		StringBuilder l = new StringBuilder(), r = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			l.append("line ").append(i).append('\n');
			r.append("line ").append(i).append('\n');
			if (i == 10) r.append("new A\nnew B\n");
		}
		TextWidget left = TextComparatorPanel.createWidget(l.toString()), right = TextComparatorPanel.createWidget(r.toString());
		// the rest on the event thread, so the resize events that pack and setSize queue come after it
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			TextComparatorPanel panel = show(frame, left, right);
			int h = left.getCharHeight();

			// three rows per wheel notch: row 9 shows lines 9 on both sides
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
			assertEquals(9 * h, left.getVisibleRect().y);
			assertEquals(9 * h, right.getVisibleRect().y);
			// past the two added lines, the right side is two lines ahead
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
			assertEquals(16 * h, left.getVisibleRect().y);
			assertEquals(18 * h, right.getVisibleRect().y);

			// the added lines are painted green on the right, the unchanged ones stay white
			BufferedImage image = new BufferedImage(right.getWidth(), right.getHeight(), BufferedImage.TYPE_INT_RGB);
			right.paint(image.getGraphics());
			Color added = new Color(image.getRGB(200, 11 * h + h / 2));
			assertTrue(added.getGreen() > added.getRed() && added.getGreen() > added.getBlue(), added.toString());
			assertEquals(Color.WHITE.getRGB(), image.getRGB(200, 5 * h + h / 2));
			frame.dispose();
		});
	}

	@Test
	public void longLeftLinesAreMarkedAndScrolledToTheirEnd() throws Exception {
		TextWidget left = TextComparatorPanel.createWidget("a\n" + " ".repeat(300) + "x\nc\n");
		TextWidget right = TextComparatorPanel.createWidget("a\n" + "b".repeat(100) + "\nc\n");
		// the rest on the event thread, so the resize events that pack and setSize queue come after it
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			TextComparatorPanel panel = show(frame, left, right);

			// the change mark spans the whole widget, past the panel's width
			BufferedImage image = new BufferedImage(left.getWidth(), left.getHeight(), BufferedImage.TYPE_INT_RGB);
			left.paint(image.getGraphics());
			Color changed = new Color(image.getRGB(left.getWidth() - 5, left.getCharHeight() * 3 / 2));
			assertTrue(changed.getBlue() > changed.getRed(), changed.toString());

			// the left bar goes past the end of the right bar
			ArrayList<JScrollBar> bars = new ArrayList<JScrollBar>();
			for (Component c : panel.getComponents())
				if (c instanceof JScrollBar && ((JScrollBar) c).getOrientation() == JScrollBar.HORIZONTAL)
					bars.add((JScrollBar) c);
			bars.get(0).setValue(200);
			assertEquals(200, bars.get(0).getValue());
			frame.dispose();
		});
	}
}
