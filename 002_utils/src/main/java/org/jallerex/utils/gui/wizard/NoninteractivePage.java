package org.jallerex.utils.gui.wizard;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jallerex.utils.swing.MySwingUtils;

/**
 * A wizard page that does its work without user input when it is displayed. While it works the
 * wizard blocks Back and Next; Next opens only after success. A failure shows the error message.
 */
abstract public class NoninteractivePage extends WizardPage
{
	// Assigned in fillInnerPanel, which runs inside the super constructor, so it has no initializer.
	private JTextArea status;
	private volatile NoninteractivePageState state = NoninteractivePageState.WORKING;

	public NoninteractivePage(WizardPanel wizard)
	{
		super(wizard);
	}

	/**
	 * The work of this page; runs outside the AWT thread. A thrown exception means failure.
	 */
	protected abstract void work() throws Exception;

	@Override
	public Component fillInnerPanel()
	{
		status = new JTextArea();
		status.setEditable(false);
		status.setOpaque(false);
		return new JScrollPane(status);
	}

	public NoninteractivePageState getState()
	{
		return state;
	}

	@Override
	public void beforeDisplay()
	{
		setState(NoninteractivePageState.WORKING, "Working...");
		new Thread(getTitle())
		{
			public void run()
			{
				try
				{
					work();
					setState(NoninteractivePageState.SUCCESS, "Done.");
				}
				catch (Throwable e)
				{
					setState(NoninteractivePageState.FAILURE, extractErrorMessage(e));
				}
			}
		}.start();
	}

	private void setState(final NoninteractivePageState state, final String text)
	{
		this.state = state;
		MySwingUtils.invokeInAwt(new Runnable()
		{
			public void run()
			{
				status.setText(text);
				wizard.enableButtons();
			}
		});
	}
}
