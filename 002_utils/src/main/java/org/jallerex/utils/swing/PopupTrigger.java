/*
 * Checks every mouse event with isPopupTrigger, because the popup gesture can arrive on press,
 * release or click depending on the platform. A matching event is consumed and handed to
 * popupTriggered.
 */
package org.jallerex.utils.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public abstract class PopupTrigger implements MouseListener
{
	public void mousePressed(MouseEvent e)
	{
		checkTrigger(e);
	}
	public void mouseReleased(MouseEvent e)
	{
		checkTrigger(e);
	}
	public void mouseClicked(MouseEvent e)
	{
		checkTrigger(e);
	}
	public void mouseEntered(MouseEvent e)
	{
		checkTrigger(e);
	}
	public void mouseExited(MouseEvent e)
	{
		checkTrigger(e);
	}
	private void checkTrigger(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			e.consume();
			popupTriggered(e);
		}
	}
	protected abstract void popupTriggered(MouseEvent e);
}
