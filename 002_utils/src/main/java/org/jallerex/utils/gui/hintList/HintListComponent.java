/*
 * Shows a popup list of suggestions under a host component and filters it by the host's text. Text
 * arrives through update, the subclass's getModel supplies the matches, and prepareList sizes the
 * list inside a scroll pane in a popup menu. Keys pressed on the host move the selection; Enter or
 * a click passes the selected element to each listener and then to onObjectSelected. Changes to
 * the selection feed synthetic mouse events to the shared tooltip manager, so a tooltip follows
 * the selected row.
 */
package org.jallerex.utils.gui.hintList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.swing.ListListModel;
import org.jallerex.utils.swing.SimpleListCellRenderer;

public abstract class HintListComponent {
	/**
	 * Upper bound on the rows shown at once; the width pass in prepareList measures only this many
	 * rows.
	 */
	private static final int VISIBLE_ROWS = 20;
	private int minWidth = 10;
	private ArrayList<ObjectSelectedListener> listeners = new ArrayList<ObjectSelectedListener>();
	private boolean autoDrop = false;
	private boolean downArrowDrops = false;
	/**
	 * When set, onUpdate selects the row whose text equals the typed text instead of the first
	 * row.
	 */
	private boolean totalList = false;
	/**
	 * Set together with list by prepareList and cleared together by hideDrop; null means no drop
	 * is open.
	 */
	private JScrollPane container;
	private JList list;
	private JComponent hostComponent;
	/**
	 * Raised by onEnter while listeners run, so text they write into the host does not reopen the
	 * popup through update.
	 */
	private boolean setTextLock = false;
	protected String text = "";

	public HintListComponent() {
	}

	public HintListComponent(JComponent hostComponent) {
		setHostComponent(hostComponent);
	}

	public void setHostComponent(JComponent hostComponent) {
		if (this.hostComponent == hostComponent)
			return;
		this.hostComponent = hostComponent;
		// The same-host check above keeps a repeated call from adding these listeners twice.
		hostComponent.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				onKeyPressed(e);
			}
		});
		hostComponent.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (autoDrop)
					drop("");
			}
		});
	}

	public void addListener(ObjectSelectedListener listener) {
		listeners.add(listener);
	}

	public void update(String text) {
		this.text = text;
		// Changes made while the host is unfocused are only stored and open nothing.
		if (!setTextLock && hostComponent.hasFocus())
			onUpdate(text);
	}

	public void hideDrop() {
		if (container != null) {
			// The synthetic exit event dismisses any tooltip the selection raised.
			if (list.isShowing())
				ToolTipManager.sharedInstance().mouseExited(
						new MouseEvent(list, AUTO_TOOLTIP_ID,
								new Date().getTime(), 0, 0, 0, 0, false));
			menu.setVisible(false);
			container = null;
			list = null;
		}
	}

	protected void onKeyPressed(KeyEvent e) {
		// A popup closed from outside, such as by a click elsewhere, leaves list set but not
		// showing; clearing it here lets the next key start fresh.
		if (list != null && !list.isShowing())
			hideDrop();
		// Keys are handled only when an open list has rows, or when no list exists and the down
		// arrow may open one, in which case moveIndex calls onUpdate.
		if ((list == null && downArrowDrops)
				|| (list != null && list.getModel().getSize() > 0)) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				moveIndex(e, 1);
				break;
			case KeyEvent.VK_UP:
				moveIndex(e, -1);
				break;
			case KeyEvent.VK_PAGE_DOWN:
				moveIndex(e, list != null ? list.getVisibleRowCount() : 1);
				break;
			case KeyEvent.VK_PAGE_UP:
				moveIndex(e, list != null ? -list.getVisibleRowCount() : -1);
				break;
			case KeyEvent.VK_ESCAPE:
				if (container != null && container.isVisible()) {
					hideDrop();
					e.consume();
				}
				break;
			case KeyEvent.VK_ENTER:
				// Enter is consumed only when it committed a selection; otherwise the host handles
				// it as usual.
				if (onEnter())
					e.consume();
				break;
			}
		}
	}

	private void moveIndex(KeyEvent e, int delta) {
		if (container != null && container.isVisible()) {
			int newIndex;
			// With no selection, moving up starts from the end: with 5 rows, up gives 5 - 1 = 4,
			// the last row. The clamps keep every step in range, so page down from 15 in 30 rows
			// gives 35, clamped to 29.
			if (list.getSelectedIndex() == -1)
				newIndex = (delta > 0 ? 0 : list.getModel().getSize())+delta;
			else
				newIndex = list.getSelectedIndex() + delta;
			newIndex = Math.max(newIndex, 0);
			newIndex = Math.min(newIndex, list.getModel().getSize() - 1);
			list.setSelectedIndex(newIndex);
			list.ensureIndexIsVisible(newIndex);
			list.setVisible(true);
		} else
			onUpdate(text);
		// Consumed in both branches so the host does not also act on the key.
		e.consume();
	}

	private boolean onEnter() {
		setTextLock = true;
		if (container != null && container.isVisible()
				&& list.getSelectedIndex() != -1) {
			Object element = list.getModel().getElementAt(
					list.getSelectedIndex());
			for (ObjectSelectedListener listener : listeners)
				listener.objectSelected(element);
			onObjectSelected(element);
			// A listener may already have called hideDrop, which nulls container.
			if (container != null)
				menu.setVisible(false);
			setTextLock = false;
			return true;
		}
		setTextLock = false;
		return false;
	}

	protected void onObjectSelected(Object object) {
	}

	protected JList prepareList(ListModel model) {
		if (container == null) {
			// A new list is built only when no drop is open; otherwise the existing list is
			// resized and placed in a fresh popup.
			list = new JList() {
				@Override
				public boolean getScrollableTracksViewportWidth() {
					return true;
				}

				@Override
				public JToolTip createToolTip() {
					// Uses the richer tooltip class when it can be loaded and created, otherwise
					// the standard tooltip.
					try {
						JToolTip tool = (JToolTip) Class.forName(
								"org.jallerex.richDoc.tooltip.RichTooltip")
								.newInstance();
						tool.setComponent(this);
						return tool;
					} catch (Exception e) {
						return super.createToolTip();
					}
				}

				@Override
				public Point getToolTipLocation(MouseEvent event) {
					// Only the synthetic selection events are placed beside the selected cell;
					// real mouse hovers keep the default position.
					if (event.getID() != AUTO_TOOLTIP_ID)
						return super.getToolTipLocation(event);
					int selectedIndex = list.getSelectedIndex();
					if (selectedIndex != -1) {
						Rectangle rect = getCellBounds(selectedIndex,
								selectedIndex);
						// Without host sizing, the tooltip goes to the right of the cell; with
						// host sizing the cell is as wide as the host, so it goes 5 pixels past
						// the rendered value's preferred width.
						if (!sizeByHost)
							return new Point(rect.x + rect.width, rect.y);
						else {
							Component rend = getCellRenderer()
									.getListCellRendererComponent(
											this,
											getSelectedValue(),
											selectedIndex, true, true);
							return new Point(rect.x + rend.getPreferredSize().width + 5,
									rect.y + 5);
						}
					}
					return super.getToolTipLocation(event);
				}
			};
			ListCellRenderer renderer = createRenderer();
			if (renderer != null)
				list.setCellRenderer(renderer);
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					onEnter();
				}
			});
			list.setFocusable(false);
			// Every row gets the height of a sample cell rendered for "x" instead of measuring
			// each element.
			Component c = list.getCellRenderer()
					.getListCellRendererComponent(list, "x", 0, false, false);
			Dimension cellSize = c.getPreferredSize();
			list.setFixedCellHeight(cellSize.height);
			container = new JScrollPane(list);
			container.setFocusable(false);
			container.getViewport().setView(list);
			list.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							if (HintListComponent.this.list == null)
								return;
							int selectedIndex = HintListComponent.this.list
									.getSelectedIndex();
							if (selectedIndex != -1) {
								Rectangle bounds = HintListComponent.this.list
										.getCellBounds(selectedIndex,
												selectedIndex);
								// A synthetic move just inside the selected cell makes the tooltip
								// manager act as if that row were hovered.
								ToolTipManager.sharedInstance()
										.mouseMoved(
												new MouseEvent(
														HintListComponent.this.list,
														AUTO_TOOLTIP_ID,
														new Date().getTime(),
														0, bounds.x + 2,
														bounds.y + 2, 0, false));
							}
						}
					});
		}
		Point listLocation = getListLocation();
		int componentWidth = minWidth;
		int modelSize = model.getSize();
		// Host sizing copies the host's width. Otherwise the width is the widest of the first
		// VISIBLE_ROWS rows plus 5, plus a scrollbar's width when rows overflow, and is at least
		// minWidth: 25 rows, widest 120, scrollbar 17 gives 142.
		if (sizeByHost)
			componentWidth = hostComponent.getWidth();
		else {
			int scrollbarWidth = modelSize > VISIBLE_ROWS ? new JScrollBar(
					JScrollBar.VERTICAL).getPreferredSize().width : 0;
			for (int i = 0; i < modelSize && i < VISIBLE_ROWS; i++) {
				int width = list
						.getCellRenderer()
						.getListCellRendererComponent(list,
								model.getElementAt(i), i, false, false)
						.getPreferredSize().width;
				componentWidth = Math.max(componentWidth, width + 5
						+ scrollbarWidth);
			}
		}
		list.setFixedCellWidth(componentWidth);
		list.setVisibleRowCount(Math.min(modelSize, VISIBLE_ROWS));
		menu = new JPopupMenu();
		container.setSize(componentWidth, list
				.getPreferredScrollableViewportSize().height + 2);
		container.setPreferredSize(container.getSize());
		menu.add(container);
		menu.setBorderPainted(false);
		menu.setBorder(null);
		menu.setFocusable(false);
		// The popup opens at getListLocation shifted one pixel left, by default just below the
		// host, and only while the host is on screen.
		if (hostComponent.isShowing())
			menu.show(hostComponent, listLocation.x - 1, listLocation.y);
		return list;
	}

	protected Point getListLocation() {
		return new Point(0, hostComponent.getHeight());
	}

	protected ListCellRenderer createRenderer() {
		return new SimpleListCellRenderer();
	}

	protected String getTextFromValue(Object value) {
		// Used by onUpdate for the exact match when totalList is set.
		return value.toString();
	}

	protected abstract ListModel getModel(String text);

	protected void onUpdate(String text) {
		this.text = text;
		ListModel model = getModel(text);
		if (model.getSize() > 0) {
			// An override of prepareList may return null to skip showing the list.
			if (prepareList(model) == null)
				return;
			list.setModel(model);
			boolean selected = false;
			if (totalList)
				for (int i = 0; i < model.getSize(); i++)
					if (text.equals(getTextFromValue(model.getElementAt(i)))) {
						list.setSelectedIndex(i);
						selected = true;
						break;
					}
			if (!selected)
				list.setSelectedIndex(0);
		} else if (container != null)
			hideDrop();
	}

	public void drop(final String text) {
		// Runs later on the event queue, then gives focus back to the host, since the list itself
		// is not focusable and the host's key listener steers it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				onUpdate(text);
				hostComponent.requestFocus();
			}
		});
	}

	public boolean isAutoDrop() {
		return autoDrop;
	}

	public void setAutoDrop(boolean value) {
		autoDrop = value;
	}

	public void setDownArrowDrops(boolean downArrowDrops) {
		this.downArrowDrops = downArrowDrops;
	}

	public boolean isTotalList() {
		return totalList;
	}

	public void setTotalList(boolean totalList) {
		this.totalList = totalList;
	}

	private JPopupMenu menu;
	private boolean sizeByHost;
	// Event id of the synthetic mouse events that drive the selection tooltip
	protected static final int AUTO_TOOLTIP_ID = 1;

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setSizeByHost(boolean sizeByHost) {
		this.sizeByHost = sizeByHost;
	}

	protected <T> ListModel getModel(Collection<T> values, String prefix) {
		return getModel(values, prefix, false, true);
	}

	protected <T> ListModel getModel(Collection<T> values, String prefix,
			boolean contains) {
		return getModel(values, prefix, contains, true);
	}

	/**
	 * Filters by each value's toString, by prefix or, when contains is set, by substring,
	 * optionally ignoring case. With Apple and pineapple and the text app, a case-insensitive
	 * prefix match keeps only Apple, while contains keeps both.
	 */
	protected <T> ListModel getModel(Collection<T> values, String prefix,
			boolean contains, boolean caseSensitive) {
		ArrayList<T> subList = new ArrayList<T>();
		for (T v : values)
			if (contains)
				if (!caseSensitive) {
					if (StringUtils.containsIgnoreCase(v.toString(), prefix))
						subList.add(v);
				} else {
					if (v.toString().contains(prefix))
						subList.add(v);
				}
			else if (!caseSensitive) {
				if (StringUtils.startsWithIgnoreCase(v.toString(), prefix))
					subList.add(v);
			} else {
				if (v.toString().startsWith(prefix))
					subList.add(v);
			}
		return new ListListModel(subList);
	}
}
