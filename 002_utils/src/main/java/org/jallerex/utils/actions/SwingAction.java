/*
 * Adapts an IAction to a Swing action: the constructor copies the title, accelerator, icon and
 * tooltip into the standard action keys, and actionPerformed runs the action against the component
 * it was built for.
 */
package org.jallerex.utils.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

public class SwingAction extends AbstractAction
{
	/**
	 * Weak so the action never keeps the component alive; once it is collected, actionPerformed
	 * does nothing.
	 */
	private WeakReference<Component> component;
	private IAction inner;
	/**
	 * Only stored and returned by the accessors below.
	 */
	private boolean checked;
	
	public SwingAction(IAction inner, Component component)
	{
		this.inner = inner;
		this.component = new WeakReference<Component>(component);
		
		putValue(NAME, inner.getTitle());
		putValue(ACCELERATOR_KEY, inner.getAcc());
		putValue(SMALL_ICON, inner.getIcon());
		putValue(SHORT_DESCRIPTION, inner.getTooltipText());
	}

	public void actionPerformed(ActionEvent e) 
	{
		Component component = getComponent();
		if (component != null)
		{
			inner.run(component);
		}
	}

	private Component getComponent()
	{
		return component.get();
	}

	public void setChecked(boolean value)
	{
		this.checked = value;
	}

	public boolean isChecked()
	{
		return checked;
	}
}
