/*
 * Abstract Swing panel for one wizard step. The constructor builds a banner from the wizard's
 * title, this page's title and the wizard's icon, then places whatever fillInnerPanel returns in a
 * padded centre area. WizardPanel calls getNextPage, isFinish, hasErrors and beforeDisplay to move
 * between pages and to enable its buttons. An ErrorManager given through setManager links the
 * page's validation state to the wizard's button refresh.
 */
package org.jallerex.utils.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jallerex.utils.gui.error.ErrorManager;
import org.jallerex.utils.gui.error.Severity;
import org.jallerex.utils.gui.error.StateChangedListener;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.paragraph.Paragraph;
import org.jallerex.utils.swing.Banner;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.xml.rpc.ServerErrorException;

/**
 * Base class for building wizards.
 * 
 * In order to add a page to a wizard, extend this class and implement
 * fillInnerPanel() to add contents of the page.
 * 
 */

abstract public class WizardPage extends JPanel
{
	protected WizardPanel wizard;
	/**
	 * Optional validator; while it is null, hasErrors always reports no errors.
	 */
	private ErrorManager manager;

	/**
	 * Unwraps the throwable first. If ServerErrorException.isUser accepts it, only its message is
	 * shown, wrapped by Paragraph.format at width 60; any other throwable gets its toString plus a
	 * stack trace.
	 */
	public static String extractErrorMessage(Throwable e)
	{
		e = Exceptions.unwrap(e);
		String text;
		if (ServerErrorException.isUser(e))
			text = Paragraph.format(e.getMessage(), 60);
		else
		{
			text = e.toString() + "\n" + StringUtils.getStackTrace(e);
		}
		return text;
	}


	
	public abstract String getTitle();
	
	protected Window getWizardWindow()
	{
		return (Window) MySwingUtils.getAncestorOfClass(wizard, Window.class);
	}
	
	protected WizardPanel getWizardPanel()
	{
		return wizard;
	}
	
	/**
	 * Runs the overridable getTitle and fillInnerPanel from this constructor, before subclass
	 * field initializers, so neither can rely on subclass fields.
	 */
	public WizardPage(WizardPanel wizard)
	{
		this.wizard = wizard;
		setLayout(new BorderLayout());
		
		Banner banner = new Banner(new Banner.BannerSpec(wizard.getTitle(), getTitle(), wizard.getBannerIcon())); 
		banner.setBorder(new EmptyBorder(0, 0, 30, 20));
		add(banner, BorderLayout.PAGE_START);
		
		JPanel inner = new JPanel(new BorderLayout());
		add(inner, BorderLayout.CENTER);
		inner.setBorder(new EmptyBorder(8, 0, 0, 0));
		
		// The cast requires fillInnerPanel to return a JComponent, or a ClassCastException is
		// thrown here.
		JComponent yetInner = (JComponent) fillInnerPanel();
		yetInner.setBorder(new EmptyBorder(5, 30, 5, 30));
		
		inner.add(yetInner, BorderLayout.CENTER);
		inner.add(MyDialog.createVerticalPad(), BorderLayout.PAGE_END);

	}
	
	public Component fillInnerPanel()
	{
		return new JPanel();
	}
	
	/**
	 * Null makes WizardPanel fall back to the page added after this one.
	 */
	public WizardPage getNextPage()
	{
		return null;
	}
	
	/**
	 * Called by WizardPanel after the page is added to the view and before isFinish and the button
	 * states are checked.
	 */
	public void beforeDisplay()
	{
	}
	
	public boolean isFinish()
	{
		return false;
	}
	
	public boolean hasErrors()
	{
		if (manager != null)
		{
			// Refreshes the managed components first, so the severity reflects their current
			// values; only Severity.ERROR blocks.
			manager.updateComponents();
			if (manager.getSeverity() == Severity.ERROR)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * A null manager throws at addStateChangedListener.
	 */
	protected void setManager(ErrorManager manager)
	{
		this.manager = manager;
		// Each state change re-runs wizard.enableButtons, so Next turns on or off as errors appear
		// and clear.
		manager.addStateChangedListener( new StateChangedListener()
		{
			public void stateChanged()
			{
				wizard.enableButtons();
			}
		});
	}
}
