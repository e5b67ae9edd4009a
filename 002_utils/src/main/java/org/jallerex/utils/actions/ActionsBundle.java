/*
 * Keeps one shared registry that loads IAction instances through a Bundle reading from the current
 * directory, and hands out SwingAction wrappers cached per component and per action.
 * getSwingActionByName looks up the action instance for a class and passes it to getSwingAction,
 * which returns the same SwingAction whenever the same component and action are asked for again.
 */
package org.jallerex.utils.actions;

import java.awt.Component;
import java.io.IOException;
import java.util.Hashtable;
import java.util.WeakHashMap;

import org.jallerex.utils.bundle.Bundle;
import org.jallerex.utils.io.DirectoryInputStreamFactory;

public class ActionsBundle 
{
	private static ActionsBundle actionsBundle;
	
	private Bundle<IAction> bundle;
	/**
	 * Keys are held weakly, so a component's whole action table can be dropped once nothing else
	 * refers to the component.
	 */
	private WeakHashMap<Component, Hashtable<IAction, SwingAction>> componentToActions = new WeakHashMap<Component, Hashtable<IAction,SwingAction>>();
	
	private ActionsBundle()
	{
		try {
			bundle = new Bundle<IAction>(new DirectoryInputStreamFactory("."), IAction.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static ActionsBundle getBundle()
	{
		if (actionsBundle == null) actionsBundle = new ActionsBundle();
		return actionsBundle;
	}

	public SwingAction getSwingActionByName(Class<IAction> clazz, Component component) {
		// The bundle stays null if reading it failed in the constructor; it is retried here, and a
		// second failure is thrown rather than printed.
		if (bundle == null) {
			try {
				bundle = new Bundle<IAction>(new DirectoryInputStreamFactory("."), IAction.class);
			} catch (IOException e) {
				throw new RuntimeException("cannot read action bundle", e);
			}
		}
		IAction action = bundle.getInstance(clazz);
		if (action == null) throw new RuntimeException("no action class " + clazz.getName());
		return getSwingAction(action, component);
	}
	
	public SwingAction getSwingAction(IAction action, Component component)
	{
		Hashtable<IAction, SwingAction> actionToSwingAction = componentToActions.get(component);
		// The first request for a component creates its table; later requests reuse it.
		if (actionToSwingAction == null)
		{
			actionToSwingAction = new Hashtable<IAction, SwingAction>();
			componentToActions.put(component, actionToSwingAction);
		}
		SwingAction swingAction = actionToSwingAction.get(action);
		if (swingAction == null)
		{
			swingAction = new SwingAction(action, component);
			actionToSwingAction.put(action, swingAction);
		}
		return swingAction;
	}
}
