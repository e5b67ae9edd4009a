/*
 * Makes a toolbar toggle button that shows only its action's icon. configurePropertiesFromAction
 * lets the action set its properties and then clears the text, and reconfigure runs that step
 * again so that later changes to the action reach the button.
 */
package org.jallerex.utils.swing;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.jallerex.utils.lang.LazyIcon;

public class ToolbarToggleButton extends JToggleButton implements IReconfigurable {

	/**
	 * Zero margins keep the button tight around its icon, and the enabled mask lets
	 * processMouseMotionEvent receive motion events even without a registered listener.
	 */
	public ToolbarToggleButton(Action a) {
		super(a);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setMargin(new Insets(0, 0, 0, 0));
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		Window w = MySwingUtils.getAncestorOfClass(this, Window.class);
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}

	/**
	 * Unlike the other constructor, this one keeps the default margin and event mask.
	 */
	public ToolbarToggleButton(Action a, boolean selected) {
		super(a);
		setSelected(selected);
	}

	@Override
	protected void configurePropertiesFromAction(Action a) {
		super.configurePropertiesFromAction(a);
		setText(null); // toolbar buttons show only the icon
	}

	@Override
	public Icon getDisabledIcon() {
		// A LazyIcon is replaced by the icon it yields before the disabled icon is derived from
		// getIcon().
		if (getIcon() instanceof LazyIcon)
			setIcon(((LazyIcon) getIcon()).getIcon());
		return super.getDisabledIcon();
	}

	public void reconfigure() {
		configurePropertiesFromAction(getAction());
	}

}
