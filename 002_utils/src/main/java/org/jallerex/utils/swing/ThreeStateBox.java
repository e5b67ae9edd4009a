package org.jallerex.utils.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jallerex.utils.colors.ColorManager;
import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.geom.geom2d.Size;

/**
 * A {@link MyCheckBox} with a third, indeterminate state ({@link #getSelected()}
 * returns null), which is drawn as a small filled square inside the check box.
 * 
 */
public class ThreeStateBox extends MyCheckBox {

	/**
	 * null means indeterminate. The model reports selection only for TRUE, so the look and feel
	 * draws an empty box for both false and null.
	 */
	private Boolean selected = false;

	/**
	 * Every constructor installs the custom model, since the click cycle and the three-state
	 * selection live there.
	 */
	public ThreeStateBox(String titleKey, Class clazz, Locale locale) {
		super(titleKey, clazz, locale);
		// The field initializer ran after super stored the cached selection in the plain model,
		// so that selection is copied again before the model is replaced.
		selected = isSelected();
		setModel();
	}

	public ThreeStateBox() {
		setModel();
	}

	public ThreeStateBox(String label) {
		super(label);
		setModel();
	}

	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public void addExplicitChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeExplicitChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Explicit listeners hear only user clicks and direct calls to this method. setSelected never
	 * reaches them.
	 */
	public void fireExplicitChange() {
		for (ChangeListener l : listeners)
			l.stateChanged(new ChangeEvent(this));
	}

	private void setModel() {
		setModel(new DefaultButtonModel() {
			@Override
			public void setPressed(boolean b) {
				// Repeated states and presses on a disabled box are ignored, so no click is
				// counted.
				if ((isPressed() == b) || !isEnabled()) {
					return;
				}
				if (b)
					stateMask |= PRESSED;
				else
					stateMask &= ~PRESSED;
				// a click cycles false -> true -> null -> false
				if (!b && isArmed()) {
					// Only a release while still armed counts as a click. Releasing outside the
					// box leaves the value unchanged.
					if (ThreeStateBox.this.selected == null)
						ThreeStateBox.this.selected = false;
					else if (ThreeStateBox.this.selected)
						ThreeStateBox.this.selected = null;
					else
						ThreeStateBox.this.selected = true;
					// Item listeners are notified first, then ordinary change listeners, then the
					// explicit ones, and action listeners last, as for any click of a button.
					fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
							isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
					fireStateChanged();
					fireExplicitChange();
					fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(),
							EventQueue.getMostRecentEventTime(), 0));
				}
			}

			/**
			 * isSelected reports the box's field, which setSelected has already assigned, so the
			 * change is fired here with the state asked for instead of being compared with it.
			 */
			@Override
			public void setSelected(boolean b) {
				fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
						b ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
				fireStateChanged();
			}

			@Override
			public boolean isSelected() {
				if(ThreeStateBox.this.selected != null && ThreeStateBox.this.selected)
					return true;
				return false;
			}
		});
	}

	/**
	 * Sets the three-state value. The underlying selection is toggled first if
	 * it would not change otherwise, so that a state change is always fired.
	 * 
	 * @param selected
	 * 
	 * @see javax.swing.AbstractButton#setSelected(boolean)
	 */
	public void setSelected(Boolean selected) {
		// super.isSelected() goes through the model, which reads the field, so the old state is
		// read before the field is assigned.
		final boolean oldSelected = super.isSelected();
		this.selected = selected;
		// null maps to an unchecked Swing state; the square is added in paintComponent.
		final boolean superSelected = (selected != null) ? selected : false;
		if (oldSelected == superSelected)
			super.setSelected(!oldSelected);
		super.setSelected(superSelected);
	}

	@Override
	public void setSelected(boolean b) {
		// Keeps the three-state field in step, because the model reports selection from it, and
		// fires the change as the three-state setter does.
		setSelected((Boolean) b);
	}

	public Boolean getSelected() {
		return selected;
	}

	/**
	 * Side lengths of the indeterminate square, in pixels.
	 */
	Size INT_RECT_SIZE = new Size(5, 5);
	private Color checkColor;

	@Override
	protected void paintComponent(Graphics g) {
		// The icon size is read from the look and feel once, on first paint.
		if (iconSize == null) {
			Icon icon = UIManager.getIcon("CheckBox.icon");
			iconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
		}
		super.paintComponent(g);
		if (selected == null) {
			g.setColor(getCheckColor());
			Insets insets = getInsets();
			// Example: height 20, insets 2/2 and a 13 px icon give eHeight 16 and an icon top of 2
			// + (16 - 13) / 2 = 3. The square is centred in the icon, 2.5 px to each side.
			int eHeight = getHeight() - insets.top - insets.bottom;
			org.jallerex.utils.geom.geom2d.Point center = new Rectangle(insets.left, insets.top + (eHeight - iconSize.height) / 2, iconSize.width,
					iconSize.height).getCenter();
			java.awt.Rectangle rect = new Rectangle(center, Size.ZERO).inflate(INT_RECT_SIZE.scale(0.5)).toAwtRound();
			g.fillRect(rect.x, rect.y, rect.height, rect.width);
		}
	}

	private Dimension iconSize;

	/**
	 * Paints the look-and-feel icon as selected and picks the pixel on its middle row that differs
	 * most from the corner colour. The result is cached; if no pixel differs, it stays null and is
	 * sampled again on the next call.
	 */
	private Color getCheckColor() {
		if (checkColor == null) {
			JCheckBox box = new JCheckBox((String) null, true);
			Icon icon = UIManager.getIcon("CheckBox.icon");
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			icon.paintIcon(box, g, 0, 0);
			double maxDist = .0;
			// take the color in the upper left corner of a check box - it must
			// be the background color
			Color back = new Color(image.getRGB(2, 2), true);
			// The outermost column on each side is skipped.
			for (int i = 1; i < icon.getIconWidth() - 1; i++) {
				Color c = new Color(image.getRGB(i, icon.getIconHeight() / 2), true);
				double dist = ColorManager.distance(c, back);
				if (dist > maxDist) {
					maxDist = dist;
					checkColor = c;
				}
			}
		}
		return checkColor;
	}

	/**
	 * Small demo window showing a single box.
	 */
	public static void main(String[] args) {
		MySwingUtils.initLookAndFeel();
		MyFrame frame = new MyFrame();
		frame.makeMainWindow();
		frame.getContentPane().add(new ThreeStateBox("The Box"));
		frame.pack();
		frame.setVisible(true);
	}
}
