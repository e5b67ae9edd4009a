/*
 * Drives a toolbar button that stands for a group of buttons. Its face paints the current button's
 * icon followed by a small black arrow. A mouse press records whether it landed right of the icon;
 * the action listener then either opens a popup list of all buttons or calls doClick on the
 * current one. Picking an entry in the popup makes it current, clicks it and repaints the face.
 * The current index, the column count and the arrow flag are shared by the icon, the listeners and
 * the popup.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.jallerex.utils.bitmap.BitmapUtils;
import org.jallerex.utils.colors.ColorManager;
import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.PolyLine;
import org.jallerex.utils.lang.CollectionUtils;

public class DropDownButton extends JButton implements IReconfigurable {

	/**
	 * Buttons shown in the popup, in list order; the face always shows buttons[currentIndex].
	 */
	private AbstractButton[] buttons;
	private static final int WIDTH = 6, HEIGHT = 3, ICON_WIDTH = 8, MARGIN = 2;
	/**
	 * Set on mouse press and read by onActionFired, so a press right of the icon opens the menu
	 * instead of clicking the current button.
	 */
	private boolean dropDownClicked;
	private int currentIndex = 0;
	/**
	 * A value above zero lays the popup out as an icon grid of that many columns; -1 gives one
	 * text-and-icon row per button.
	 */
	private int columns = -1;

	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	/**
	 * Arrays.asList gives a fixed-size view backed by the buttons array, so set calls on it
	 * replace buttons in this component.
	 */
	public List<AbstractButton> getButtons() {
		return Arrays.asList(buttons);
	}
	
	public DropDownButton(Action ... actions) {
		this(-1, actions);
	}

	/**
	 * Wraps each Action in a ToolbarButton so the popup and the face can handle them like any
	 * other button.
	 */
	public DropDownButton(int columns, Action ... actions) {
		this(columns, CollectionUtils.transformArray(actions, new CollectionUtils.Transformer<Action, AbstractButton>() {
			@Override
			public AbstractButton transform(Action value) {
				return new ToolbarButton(value);
			}
		}, ToolbarButton.class));
	}

	public DropDownButton(AbstractButton ... buttons) {
		this(-1, buttons);
	}

	public DropDownButton setIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}
	
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		Window w=MySwingUtils.getAncestorOfClass(this, Window.class);
	}
	
	public DropDownButton(int columns, AbstractButton ... buttons) {
		this.buttons = buttons;
		this.columns = columns;
		
		setMargin(new Insets(0, 0, 0, 0));
		
		//build icon
		setIcon(new Icon() {
			public int getIconHeight() {
				return getCurrentIcon().getIconHeight();
			}
			// The arrow area is MARGIN plus ICON_WIDTH wide, so a 16-pixel icon gives a face icon
			// 26 pixels wide.
			public int getIconWidth() {
				return getCurrentIcon().getIconWidth() + MARGIN + ICON_WIDTH;
			}
			// Paints at the button's insets rather than at x and y, so the mouse test in
			// mousePressed and this layout use the same origin.
			public void paintIcon(Component c, Graphics g, int x, int y) {
				Graphics2D g2 = (Graphics2D)g;
				Insets insets = getInsets();
				getCurrentIcon().paintIcon(c, g, insets.left, insets.top);
				g2.setColor(Color.BLACK);
				// Triangle 6 wide and 3 high, placed one pixel past the icon's margin and centred
				// vertically; for a 16-pixel icon with zero insets it starts at (19, 6).
				g2.fill(new PolyLine(new Point(0,0), new Point(WIDTH,0), new Point(WIDTH/2,HEIGHT)).move(
						new Point(MARGIN + 1 + insets.left + DropDownButton.this.getCurrentIcon().getIconWidth(),(getIconHeight() - HEIGHT) / 2 + insets.top)).toAwt());
			}
		});
		
		//remember if user clicked dropdown menu or normal button ?
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				Insets insets = getInsets();
				// The boundary matches the painted layout: with a 16-pixel icon and zero insets,
				// any press at x above 18 counts as an arrow press.
				dropDownClicked = 
					e.getX() > insets.left + DropDownButton.this.getCurrentIcon().getIconWidth() + MARGIN ? 
							true : false;
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				// Clearing on release means keyboard activation or doClick, which send no press at
				// the arrow, always run the current button.
				dropDownClicked = false;
			}
		});
		
		//listen user action
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onActionFired();
			}
		});
	}

	/**
	 * Called for every action event; the choice depends on the flag left by the most recent mouse
	 * press.
	 */
	protected void onActionFired() {
		if (dropDownClicked)
			displayMenu();
		else
			getCurrentButton().doClick();
	}

	/**
	 * Builds a new list and popup on each call. The renderer measures the cells before it is
	 * installed, and the scroller gets a fixed size so the popup cannot shrink or grow it.
	 */
	private void displayMenu() {
		final JList list = new JList(buttons);
		final JPopupMenu menu = new JPopupMenu();
		menu.setBorderPainted(false);
		menu.setLayout(new BoxLayout(menu, BoxLayout.Y_AXIS));
		
		list.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Hovering moves the selection, so the highlighted row follows the mouse without
				// focus.
				list.setSelectedIndex(list.locationToIndex(new java.awt.Point(e.getX(),e.getY())));
			}
		});
		
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (list.getSelectedIndex() != -1) {
					// Makes the chosen entry current before clicking it, so getCurrentButton and
					// the repainted face both use the new index.
					currentIndex = list.getSelectedIndex();
					getCurrentButton().doClick();
					DropDownButton.this.repaint();
					menu.setVisible(false);
				}
			}
		});
		
		list.setFocusable(false);
		
		JScrollPane scroller = new JScrollPane(list);
		ListRenderer renderer = new ListRenderer();
		list.setBorder(new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
		list.setBackground(ColorManager.mixColors(UIManager.getColor("window"), UIManager.getColor("menu"), 0.5f));

		if (columns > 0) {
			// Rows are rounded up: 7 buttons in 3 columns give (7 + 2) / 3 = 3 rows.
			list.setVisibleRowCount((list.getModel().getSize() + columns - 1) / columns);
			list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		}
		Dimension size = calculateListSize(list, renderer, list.getInsets(), scroller.getInsets());
		scroller.setMinimumSize(size);
		scroller.setPreferredSize(size);
		scroller.setMaximumSize(size);
		list.setCellRenderer(renderer);
		
		list.setSelectedIndex(currentIndex);
		
		menu.add(scroller);
		// Opens just below the button's bottom edge, aligned with its left side.
		menu.show(this, 0, getHeight());
	}

	/**
	 * For a grid, every cell is sized like the first button's icon-only cell, times the column and
	 * row counts. Otherwise widths take the widest icon-and-name cell and heights add up over all
	 * buttons. With no buttons only the padding remains.
	 */
	private Dimension calculateListSize(JList list, ListRenderer renderer, Insets insets, Insets outerInsets) {
		
		int width = 0, height = 0;
		for (int i = 0; i < buttons.length; i++) {
			renderer.setIcon(buttons[i].getIcon());
			if (columns > 0) {
				Dimension cellSize = renderer.getPreferredSize();
				width = cellSize.width * columns;
				height = cellSize.height * list.getVisibleRowCount();
				break;
			} else {
				renderer.setText((String) buttons[i].getAction().getValue(Action.NAME));
				Dimension cellSize = renderer.getPreferredSize();
				width = Math.max(cellSize.width, width);
				height += cellSize.height;
			}
		}
		// Adds both list and scroller insets plus 10 pixels of width and 1 of height on top of the
		// cell area.
		return new Dimension(width + insets.left + insets.right +  + outerInsets.left + outerInsets.right + 10, 
				height + insets.top + insets.bottom + outerInsets.top + outerInsets.bottom + 1);
	}

	/**
	 * Registering with the tooltip manager lets tooltips appear even though no tooltip text is
	 * ever set on this button; getToolTipText supplies it from the current button.
	 */
	public void addNotify() {
		ToolTipManager.sharedInstance().registerComponent(this);
		super.addNotify();
	}
	
	public void removeNotify() {
		ToolTipManager.sharedInstance().unregisterComponent(this);
		super.removeNotify();
	}
	
	@Override
	public String getToolTipText() {
		return getCurrentButton().getToolTipText();
	}

	/**
	 * Renders one popup entry and keeps the last rendered index so getToolTipText can look up that
	 * button's Action.
	 */
	private class ListRenderer extends JLabel implements ListCellRenderer {
		
		private int index;

		public ListRenderer() {
			setOpaque(true);
			// Adds 4 pixels above and below each cell and 2 at the sides.
			setBorder(new EmptyBorder(ICON_WIDTH / 2, 2, ICON_WIDTH / 2, 2));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			this.index = index;
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setIcon(GrUtils.convertIcon(getButtonIcon(buttons[index])));
			// Only the exact value -1 adds the Action name; grid layouts show icons alone.
			if (columns == -1)
				setText((String) buttons[index].getAction().getValue(Action.NAME));
			return this;
		}


		@Override
		public String getToolTipText() {
			return (String) buttons[index].getAction().getValue(Action.SHORT_DESCRIPTION);
		}
	}

	private Icon getCurrentIcon() {
		return getButtonIcon(getCurrentButton());
	}

	private Icon getButtonIcon(AbstractButton button) {
		// Disabled buttons show their disabled icon, both on the face and in the popup.
		return button.isEnabled() ? button.getIcon() : button.getDisabledIcon();
	}

	/**
	 * setIndex does no bounds check, so currentIndex must index into buttons or this throws.
	 */
	public AbstractButton getCurrentButton() {
		return buttons[currentIndex];
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The icon must be an ImageIcon. Its image is copied through BitmapUtils.rgbCopy with the
	 * component's background and wrapped in a new ImageIcon.
	 */
	public static Icon convertToolbarIcon(JComponent component, Icon icon) {
		BufferedImage buffered = BitmapUtils.toBufferedImage(((ImageIcon)icon).getImage());
		buffered = BitmapUtils.rgbCopy(buffered, component.getBackground());
		return new ImageIcon(BitmapUtils.toImage(buffered));
	}



	@Override
	public void reconfigure() {
		// Forwards reconfiguration to every grouped button, since those buttons are not children
		// of this component.
		for (AbstractButton b: buttons) {
			MySwingUtils.reconfigure(b);
		}
	}
}
