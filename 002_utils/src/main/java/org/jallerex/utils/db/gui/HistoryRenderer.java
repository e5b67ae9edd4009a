package org.jallerex.utils.db.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jallerex.utils.lang.FixedLengthLongQueue;
import org.jallerex.utils.lang.NiceNumber;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.text.Format;

/**
 * Table cell renderer that draws a FixedLengthLongQueue as a small line chart.
 * getTableCellRendererComponent only stores the cell value and returns this same component, and
 * paintComponent draws whatever value was stored last. Samples are scaled so the rounded maximum
 * maps to 14 pixels, and that maximum is printed in the top-left corner.
 */
public class HistoryRenderer extends JComponent implements TableCellRenderer {
    private Object value;

    public HistoryRenderer() {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	this.value = value;
	return this;
    }

    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	if (!(value instanceof FixedLengthLongQueue))
	    return;
	FixedLengthLongQueue queue = (FixedLengthLongQueue) value;
	// Holding the queue's monitor stops other code that also synchronizes on the queue from
	// changing it between the size() and get() calls.
	synchronized (queue) {
	    // At least two samples are needed to draw one line segment.
	    if (queue.size() < 2)
		return;
	    // Starting at 1 keeps the divisor nonzero when every sample is zero.
	    long max = 1;
	    for(int i=0;i<queue.size();i++) {
		max = Math.max(queue.get(i), max);
	    }
	    max = Math.round(NiceNumber.getLowestNiceNumberBase(max));
	    final int HEIGHT = 14;
	    int prevY = -1;
	    // The samples are right-aligned: with a width of 100 and 60 samples, x runs from 40 to 99.
	    int x = getWidth() - queue.size();
	    g.setColor(new Color(240, 240, 240));
	    g.fillRect(0, 0, getWidth(), HEIGHT+1);
	    g.setColor(Color.GRAY);
	    for(int i=0;i<queue.size();i++) {
		// queue.get and max are integral here, so the division truncates. For example, a value of
		// 50 with max 100 gives 50*14/100 = 7 pixels. HEIGHT - y flips the value because screen y
		// grows downward.
		int y = MathUtils.round(queue.get(i)*HEIGHT/max);
		if (prevY != -1)
		    g.drawLine(x, HEIGHT-prevY, x+1, HEIGHT-y);
		prevY = y;
		x++;
	    }
	    
	    // The label is drawn four times in light gray, each offset by one pixel, and then in dark
	    // blue on top. This gives a halo that keeps the text readable over the line.
	    g.setColor(new Color(240, 240, 240));
	    g.drawString(Format.formatNum(max), 0, 12);
	    g.drawString(Format.formatNum(max), 2, 12);
	    g.drawString(Format.formatNum(max), 1, 13);
	    g.drawString(Format.formatNum(max), 1, 11);
	    g.setColor(new Color(0, 0, 128));
	    g.drawString(Format.formatNum(max), 1, 12);
	}
    }
}
