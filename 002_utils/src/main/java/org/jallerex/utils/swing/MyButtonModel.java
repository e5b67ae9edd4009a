package org.jallerex.utils.swing;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeListener;

/**
 * Use when you store logic of the button in the model.
 * This model can disable button when one of its upper components in hierarchy have been disabled.
 */
public class MyButtonModel implements ButtonModel 
{
	/**
	 * Every call goes to inner except isEnabled, so listeners, group and selection all live in the
	 * wrapped model.
	 */
	private ButtonModel inner;
	private AbstractButton component;
	
	public MyButtonModel(ButtonModel model, AbstractButton comp) {
		this.inner = model;
		this.component = comp;
	}
	
	public void addActionListener(ActionListener a) { inner.addActionListener(a); }
	public void addChangeListener(ChangeListener c) { inner.addChangeListener(c); }
	public void addItemListener(ItemListener i) { inner.addItemListener(i); }
	public String getActionCommand() { return inner.getActionCommand(); }
	public int getMnemonic() { return inner.getMnemonic(); }
	public Object[] getSelectedObjects() { return inner.getSelectedObjects(); }
	public boolean isArmed() { return inner.isArmed(); }
/* (non-Javadoc)
 * Override to make action component disabled if some ancestor components have been disabled.
 * @see javax.swing.ButtonModel#isEnabled()
 */
	public boolean isEnabled() {
		// Enabled only if the inner model is enabled and isHierarchyEnabled(component) also holds.
		// The comp given to the constructor is what gets checked.
		if (inner.isEnabled() && MySwingUtils.isHierarchyEnabled(component)) {
			return true;
		}
		return false;
	}
	
	public boolean isPressed() { return inner.isPressed(); }
	public boolean isRollover() { return inner.isRollover(); }
	public boolean isSelected() { return inner.isSelected(); }
	public void removeActionListener(ActionListener l) { inner.removeActionListener(l); }
	public void removeChangeListener(ChangeListener l) { inner.removeChangeListener(l); }
	public void removeItemListener(ItemListener l) { inner.removeItemListener(l); }
	public void setActionCommand(String s) { inner.setActionCommand(s); }
	public void setArmed(boolean b) { inner.setArmed(b); }
	/**
	 * Stores only the inner flag, so isEnabled() can still return false after setEnabled(true)
	 * while the hierarchy check fails.
	 */
	public void setEnabled(boolean b) { inner.setEnabled(b); }
	public void setGroup(ButtonGroup g) { inner.setGroup(g); }
	public void setMnemonic(int k) { inner.setMnemonic(k); }
	public void setPressed(boolean b) { inner.setPressed(b); }
	public void setRollover(boolean b) { inner.setRollover(b); }
	public void setSelected(boolean b) { inner.setSelected(b); }
}
