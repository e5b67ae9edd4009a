/*
 * Small toolbar-style button with a play icon, tooltip and narrow horizontal margins, used for
 * play actions in track rows.
 */
package jmgr.gui.track;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.ToolTipManager;

import org.jallerex.utils.lang.ResourceManager;

public class PlayButton extends JButton {

	public PlayButton(String tooltip, ActionListener listener) {
		setIcon(ResourceManager.getIcon("play.png", getClass()));
		addActionListener(listener);
		setToolTipText(tooltip);
		setMargin(new Insets(0,2,0,2));
	}
	
	@Override
	public void addNotify() {
		// Registers with the tooltip manager each time the button is added to a parent that is
		// shown on screen.
		ToolTipManager.sharedInstance().registerComponent(this);
		super.addNotify();
	}
	
}
