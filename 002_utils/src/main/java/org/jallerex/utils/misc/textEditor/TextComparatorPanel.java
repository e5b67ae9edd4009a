/*
 * Shows two read-only text widgets side by side and marks the line differences between them,
 * computed once at construction from a longest-common-subsequence match of their lines.
 * compareFiles turns the matched line indices into a list of ActionBlock records and a count of
 * rows in a merged view, where each common line is one row and each block takes as many rows as
 * its longer side. That row count is the range of the single vertical bar. updateVisibleRect maps
 * a bar value back to a line on each side and scrolls both viewports, while Middle, ScrollLegend
 * and the two ChangePainter instances all draw from the same block list. The two horizontal bars
 * mirror each other.
 */
package org.jallerex.utils.misc.textEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.jallerex.utils.algorithms.LongestCommonSubsequence;
import org.jallerex.utils.colors.ColorManager;
import org.jallerex.utils.geom.geom2d.Bezier;
import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.BLPanel;
import org.jallerex.utils.swing.BorderPanel;
import org.jallerex.utils.swing.GBContext;
import org.jallerex.utils.swing.MouseAdapter;
import org.jallerex.utils.swing.MySwingUtils;

/**
 * A component used to compare and browse differences between two texts.
 */
@SuppressWarnings("serial")
public class TextComparatorPanel extends JPanel {
	
	/**
	 * A middle component that displays connecting lines.
	 */
	public class Middle extends JComponent {
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(20,20);
		}
		
		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setStroke(new BasicStroke(0.25f));
			MySwingUtils.setAntialiasing(g, true);
			// The offsets turn line positions in each widget into y positions in this component;
			// both sides use the left widget's insets and character height.
			Insets i = left.getInsets();
			int
				o1 = left.getVisibleRect().y - i.top,
				o2 = right.getVisibleRect().y - i.top;
			for (ActionBlock b: actionBlocks) {
				g.setColor(b.action.getColor());
				// Each curve joins the vertical middles of a block's two sides: for leftStart 4,
				// leftSize 2 and a 16-pixel line height, y1 is (8+2)*16/2 = 80 minus o1, and a
				// side of size zero lands on the boundary line itself.
				int
					y1 = (2*b.leftStart+b.leftSize)*left.getCharHeight()/2 - o1, 
					y2 = (2*b.rightStart+b.rightSize)*left.getCharHeight()/2 - o2;
				int w = getWidth();
				// Control points at half the width give an S-shaped curve that leaves and enters
				// each side horizontally.
				g2.draw(new Bezier(
					new Point(0, y1), new Point(w/2, y1),
					new Point(w/2, y2), new Point(w, y2)).toAwt());
			}
		}
	}
	
	public void scrollToFirstAction() {
		if(!actionBlocks.isEmpty()) scrollToAction(actionBlocks.get(0));
	}
	
	/**
	 * Recomputes the merged row where the block starts: gaps between blocks are common lines
	 * counted from left indices, and each earlier block adds its getSize rows. The bar is set two
	 * rows above that start, but not below zero, so some context stays in view; a block not in the
	 * list leaves the bar unchanged.
	 */
	protected void scrollToAction(ActionBlock action) {
		int prev = 0, v = 0;
		for(ActionBlock b : actionBlocks) {
			v += b.leftStart - prev;
			if(b == action) {
				scroll.setValue(Math.max(0, v-2));
				return;
			}
			prev = b.leftStart + b.leftSize;
			v += b.getSize();
		}
	}

	/**
	 * A component that displays actions in a scrollbar.
	 */
	public class ScrollLegend extends JComponent {
		public ScrollLegend() {
			new MouseAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					ActionBlock b = locateBlock(e.getPoint());
					setCursor(b != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				@Override
				public void mousePressed(MouseEvent e) {
					ActionBlock b = locateBlock(e.getPoint());
					if(b != null) scrollToAction(b);
				}
			}.install(this);
		}
		
		/**
		 * Returns the block whose stripe, as drawn by paintComponent, contains the point's y, or
		 * null. The walk repeats paintComponent's row arithmetic so clicks hit the drawn stripes,
		 * and since stripes run downward it stops as soon as a stripe starts below the point.
		 */
		protected ActionBlock locateBlock(java.awt.Point point) {
			// Pixels per merged row, e.g. a 301-pixel legend over 600 rows gives 0.5.
			final double scale = (double)(getHeight() - 1)/actionCount;
			int start = 0, prev = 0;
			for(ActionBlock b : actionBlocks) {
				start += b.leftStart - prev;
				prev = b.leftStart + b.leftSize;
				int size = b.getSize();
				final int y1 = MathUtils.round(start*scale);
				// A stripe is at least two pixels tall, so one-row blocks stay visible and
				// clickable.
				final int y2 = Math.max(y1 + 2, MathUtils.round((start + size)*scale));
				if(y1 <= point.y && point.y <= y2) return b;
				if(y1 > point.y) return null;
				start += size;
			}
			return null;
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(10, 10);
		}
		
		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			final double scale = (double)(getHeight() - 1)/actionCount;
			Graphics2D g2 = (Graphics2D)g;
			int start = 0, prev = 0;
			for(ActionBlock b : actionBlocks) {
				start += b.leftStart - prev;
				prev = b.leftStart + b.leftSize;
				int size = b.getSize();
				final int y1 = MathUtils.round(start*scale);
				final int y2 = Math.max(y1 + 2, MathUtils.round((start + size)*scale));
				// Stripes start two pixels in from the left edge and are filled with the action
				// color through ColorManager.transparent, then outlined faintly.
				final Rectangle r = new Rectangle(2, y1, getWidth() - 3, y2-y1);
				g2.setColor(ColorManager.transparent(b.action.getColor(), 0.8));
				g2.fill(r);
				g2.setColor(new Color(0, 0, 0, 0x10));
				g2.draw(r);
				start += size;
			}
		}
	}
	
	private class ChangePainter implements TextWidget.Painter {
		private boolean left;
		
		public ChangePainter(boolean left) {
			this.left = left;
		}
		
		@Override
		public void paint(Graphics2D g) {
			for (ActionBlock b: actionBlocks) {
				int
					size = left ? b.leftSize : b.rightSize,
					start = left ? b.leftStart : b.rightStart;
				int w = left ? TextComparatorPanel.this.left.getWidth() : right.getWidth();
				// Each block is highlighted across the full widget width with a line just above
				// and just below. A side of size zero gives a rectangle of height -2 that fills
				// nothing, leaving two adjacent lines that mark where lines were added or removed.
				// The line height comes from the right widget on both sides.
				Rectangle r = new Rectangle(0, start*right.getCharHeight() + 1, w, size*right.getCharHeight() - 2);
				g.setColor(ColorManager.transparent(b.action.getColor(), 0.8));
				g.drawLine(0, r.y - 1, w, r.y - 1);
				g.drawLine(0, r.y + r.height, w, r.y + r.height);
				g.setColor(ColorManager.transparent(b.action.getColor(), 0.9));
				g.fill(r);
			}
		}
	}
	
	/**
	 * A comparison action.
	 */
	private enum Action {
		added {
			@Override
			public Color getColor() {
				return new Color(0x00, 0xa4, 0x00);
			}
		},
		removed {
			@Override
			public Color getColor() {
				return Color.RED;
			}
		},
		changed {
			@Override
			public Color getColor() {
				return Color.BLUE;
			}
		};
		
		/**
		 * A color to represent this action.
		 */
		public Color getColor() {
			// Each of the three constants overrides this, so the base value is not returned for
			// them.
			return null;
		}
	}
	
	private TextWidget left, right;
	private JViewport leftView;
	private Middle mid;
	private ScrollLegend leg;
	private JViewport rightView;
	/**
	 * scroll runs over merged rows, up to actionCount; lScroll and rScroll run over columns of
	 * their own widget.
	 */
	private JScrollBar scroll, lScroll, rScroll;
	/**
	 * Set while one horizontal bar copies the other's value, so the event this fires is not copied
	 * back.
	 */
	private boolean mirroring;

	public TextComparatorPanel(TextWidget left, TextWidget right) {
		this.left = left;
		this.right = right;
		
		left.setPostPainter(new ChangePainter(true));
		right.setPostPainter(new ChangePainter(false));
		left.setEditable(false);
		right.setEditable(false);
		// Must run before the bars are built, since actionCount becomes the vertical bar's
		// maximum.
		compareFiles();
		
		leftView = new JViewport();
		mid = new Middle();
		rightView = new JViewport();
		leftView.setView(left);
		rightView.setView(right);
		scroll = new JScrollBar(JScrollBar.VERTICAL);
		scroll.setMaximum(actionCount);
		leg = new ScrollLegend();
		lScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		rScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					// Each wheel unit moves three merged rows; the bar's model keeps the value
					// within its range.
					scroll.setValue(scroll.getValue() + e.getWheelRotation()*3);
				}
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// A resize changes how many lines and columns fit, so the bar extents are
				// recomputed.
				updateScrollRanges();
			}
		});
		lScroll.setMaximum(left.getMaxLineLength());
		rScroll.setMaximum(right.getMaxLineLength());
		
		AdjustmentListener aListener = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Any bar change re-syncs both viewports and redraws the connectors.
				updateVisibleRect(e.getSource());
			}
		};
		scroll.addAdjustmentListener(aListener);
		lScroll.addAdjustmentListener(aListener);
		rScroll.addAdjustmentListener(aListener);
		
		fillContainer();
	}

	/**
	 * Rebuilds the whole grid from scratch, so the title setters can call it again. The title row
	 * and the side-title row appear only when those titles are set; the main row holds the left
	 * view, connectors, right view, vertical bar and legend, and the last row the two horizontal
	 * bars with glue between them.
	 */
	private void fillContainer() {
		removeAll();
		setLayout(new GridBagLayout());
		
		GBContext c = new GBContext(5).setFillBoth();
		if(title != null) {
			add(new BLPanel().center(label(title)), c.weightx(1.0).next(3, 1));
			add(Box.createGlue(), c.next(2,1));
		}
		if(leftTitle != null || rightTitle != null) {
			add(new BorderPanel(false, true, true, false).center(label(leftTitle)), c.next());
			add(new BorderPanel(false, true, false, false), c.next());
			add(new BorderPanel(true, true, true, false).center(label(rightTitle)), c.next());
			add(new BorderPanel(false, true, false, false), c.next(2, 1));
		}
		int sh = new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height;
		add(panel(leftView), c.weight(1, 1).next());
		add(mid, c.next());
		add(panel(rightView), c.weight(1, 1).next());
		add(scroll, c.next());
		// sh, a horizontal bar's preferred height, insets the legend at top and bottom.
		add(leg, c.insets(sh, 0, sh, 0).next());
		add(lScroll, c.next());
		add(Box.createGlue(), c.weighty(0).next());
		add(rScroll, c.next());
	}

	private JLabel label(String title) {
		JLabel label = new JLabel(title);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setBorder(new EmptyBorder(1, 10, 1, 10));
		return label;
	}
	
	/**
	 * A single action block.
	 */
	private static class ActionBlock {
		private Action action;
		/**
		 * Starts are line indices in each split text; a size of zero on one side marks a pure
		 * addition or removal.
		 */
		private int leftSize, rightSize, leftStart, rightStart;
		
		/**
		 * @param action the action represented by it
		 * @param leftStart line index in the source
		 * @param rightStart line index in the destination
		 * @param leftSize size in the source
		 * @param rightSize size in the destination
		 */
		public ActionBlock(Action action, int leftStart, int rightStart, int leftSize, int rightSize) {
			this.action = action;
			this.leftStart = leftStart;
			this.rightStart = rightStart;
			this.leftSize = leftSize;
			this.rightSize = rightSize;
		}
		
		/**
		 * @return size as displayed in {@link ScrollLegend}
		 */
		public int getSize() { return Math.max(leftSize, rightSize); }
	}
	
	private ArrayList<ActionBlock> actionBlocks = new ArrayList<>();
	/**
	 * Rows in the merged view, one per common line plus getSize rows per block; it is the vertical
	 * bar's maximum and the legend's scale.
	 */
	private int actionCount = 0;

	private String title, leftTitle, rightTitle;
	
	/**
	 * Walks the matched index pairs with p1 and p2 as the next unconsumed line on each side; lines
	 * skipped before a match become a block, and the matched line adds one more row. For left
	 * A,B,C against right A,X,C the matches are (0,0) and (2,2): the first is a plain row, the
	 * second skips B and X, giving a changed block at 1,1 with sizes 1,1, and actionCount ends at
	 * 3.
	 */
	private void compareFiles() {
		String[] l1 = left.getModel().getText().split("\n");
		String[] l2 = right.getModel().getText().split("\n");
		LongestCommonSubsequence<String> seq = new LongestCommonSubsequence<>();
		seq.run(Arrays.asList(l1), Arrays.asList(l2));
		seq.removeOrphans();
		int[] i1 = seq.getFirstSequenceIndices(), i2 = seq.getSecondSequenceIndices();

		int p1 = 0, p2 = 0, a1, a2;
		for(int x = 0; x < i1.length; x++) {
			a1 = i1[x];
			a2 = i2[x];
			if(a1 == p1 && a2 == p2) { // same
				actionCount++;
				p1 = a1 + 1;
				p2 = a2 + 1;
			} else if(a1 == p1) { // add
				actionBlocks.add(new ActionBlock(Action.added, p1, p2, 0, a2 - p2));
				actionCount += a2 - p2 + 1;
				p2 = a2 + 1;
				// Here a1 equals p1, so this steps past the matched left line.
				p1 += 1;
			} else if(a2 == p2) { // del
				actionBlocks.add(new ActionBlock(Action.removed, p1, p2, a1 - p1, 0));
				actionCount += a1 - p1 + 1;
				p1 = a1 + 1;
				p2 += 1;
			} else { // change
				actionBlocks.add(new ActionBlock(Action.changed, p1, p2, a1 - p1, a2 - p2));
				actionCount += Math.max(a1 - p1, a2 - p2) + 1;
				p1 = a1 + 1;
				p2 = a2 + 1;
			}
		}
		
		// Lines after the last match: leftovers on both sides form a changed block, on one side a
		// removal or an addition. No matched line follows, so no extra row is counted.
		if(p1 != l1.length && p2 != l2.length) {
			actionBlocks.add(new ActionBlock(Action.changed, p1, p2, l1.length - p1, l2.length - p2));
			actionCount += Math.max(l1.length - p1, l2.length - p2);
		} else if(p1 != l1.length) {
			actionBlocks.add(new ActionBlock(Action.removed, p1, p2, l1.length - p1, 0));
			actionCount += l1.length - p1;
		} else if(p2 != l2.length) {
			actionBlocks.add(new ActionBlock(Action.added, p1, p2, 0, l2.length - p2));
			actionCount += l2.length - p2;
		}
	}
	
	protected void updateVisibleRect(Object object) {
		Rectangle vrect1 = new Rectangle(leftView.getSize());
		Rectangle vrect2 = new Rectangle(rightView.getSize());
		
		// The horizontal bars mirror each other. The change fired by the mirrored bar is not
		// mirrored back, so the mirroring stops after one round.
		if(!mirroring) {
			mirroring = true;
			if(object == rScroll) {
				lScroll.setValue(rScroll.getValue());
			} else if(object == lScroll) {
				rScroll.setValue(lScroll.getValue());
			}
			mirroring = false;
		}
		
		// Maps the merged row v back to a line on each side. A gap of common lines counts toward
		// both, but a side stops at its own block end, so inside a changed block with left size 1
		// and right size 3 the left side holds at its last line while the right keeps moving.
		int
			v = scroll.getValue(),
			y1 = 0, y2 = 0, prev = 0;
		for(ActionBlock b : actionBlocks) {
			int g = b.leftStart - prev; // gap
			y1 += Math.min(v, g + b.leftSize);
			y2 += Math.min(v, g + b.rightSize);
			v -= b.getSize() + g;
			prev = b.leftStart + b.leftSize;
			if(v <= 0) break;
		}
		// Rows past the last block are common lines, equal on both sides.
		if(v > 0) {
			y1 += v;
			y2 += v;
		}
		
		vrect1.y += y1*left.getCharHeight();
		vrect1.x += lScroll.getValue()*left.getCharWidth();
		vrect2.y += y2*left.getCharHeight();
		// Each side uses its own bar and the left character width. A bar may stop at its own
		// maximum while the other goes further.
		vrect2.x += rScroll.getValue()*left.getCharWidth();
		// Each rectangle has its viewport's size at the computed offset, so scrolling it into view
		// brings that line to the top when the widget is long enough.
		left.scrollRectToVisible(vrect1);
		right.scrollRectToVisible(vrect2);
		mid.repaint();
	}

	private BLPanel panel(JViewport viewport) {
		BLPanel panel = new BLPanel();
		panel.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panel.center(viewport);
		return panel;
	}
	
	public TextComparatorPanel setTitle(String title) {
		this.title = title;
		fillContainer();
		return this;
	}

	public TextComparatorPanel setLeftTitle(String title) {
		this.leftTitle = title;
		fillContainer();
		return this;
	}

	public TextComparatorPanel setRightTitle(String title) {
		this.rightTitle = title;
		fillContainer();
		return this;
	}
	
	/** Updates the scroll model. Use it after changing editor's constraints. */
	public void updateScrollRanges() {
		int visible = left.getVisibleLinesCount();
		// Pulls the bar back when the visible window would run past the end, e.g. value 95 with 10
		// visible lines and maximum 100 becomes 90.
		if(scroll.getValue() + visible > scroll.getMaximum()) {
			scroll.setValue(Math.max(0, scroll.getMaximum() - visible));
		}
		scroll.setVisibleAmount(visible);
		lScroll.setVisibleAmount(left.getVisibleColumnsCount());
		rScroll.setVisibleAmount(right.getVisibleColumnsCount());
		scroll.revalidate();
	}

	/**
	 * Builds a widget with line numbers and no border, ready to pass to the constructor.
	 */
	public static TextWidget createWidget(String text) throws IOException {
		TextWidget widget = new TextWidget();
		widget.setShowLineNumbers(true);
		widget.setBorder(new EmptyBorder(0,0,0,0));
		widget.setText(text);
		return widget;
	}
	
}
