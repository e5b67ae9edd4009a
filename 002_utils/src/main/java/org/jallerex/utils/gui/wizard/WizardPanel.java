/*
 * Hosts wizard pages above a Back, Next and Cancel button bar. addPages registers pages and sizes
 * the content area to the largest one, and setFirstPage shows the first page. Next asks the page
 * for its successor, falls back to list order, and pushes the current page on a stack; Back pops
 * that stack and passes over NoninteractivePage entries. enableButtons recomputes both buttons
 * from the current page after every switch and whenever a page's ErrorManager changes state. When
 * there is no successor, Next closes the enclosing MyDialog with code 0 or disposes the window.
 */
package org.jallerex.utils.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MySwingUtils;

/**
 * Container panel to display generic wizards.
 * <p>
 * After all pages added, setFirstPage should be called to display the first
 * page. After this wizard is displayed, back/next buttons appear at bottom and
 * pages appear one by one in space above.
 * 
 */

public class WizardPanel extends JPanel
{
	private ArrayList<WizardPage> pages = new ArrayList<WizardPage>();
	
	protected WizardPage page;
	private int width;
	private int height;
	private JButton back;
	private JButton next;
	private String title;
	
	public WizardPanel(String title)
	{
		// Sets the title only on an enclosing Frame or Dialog, if one is found.
		setTitle(title);
		this.title = title;
		
		panel = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		
		add(
			MyDialog.createButtonPanel(
				back = new JButton(
					new AbstractAction("Back") 
					{ 
						public void actionPerformed(ActionEvent e) 
						{ 
							// Noninteractive pages are not revisited. canGoBack keeps Back
							// disabled unless the stack holds an interactive page, so this loop
							// stops before the stack empties.
							while (pageStack.peek() instanceof NoninteractivePage)
							{
								pageStack.pop();
							}
							// Uses setPage, not setNextPage, so the page being left is not pushed
							// again.
							setPage(pageStack.pop());
							back.setEnabled(canGoBack());
						}
					} 
				),
				next = new JButton(
					new AbstractAction("Next") 
					{ 
						public void actionPerformed(ActionEvent e) 
						{ 
							goNext();
						}
					} 
				),
				new JButton(
					new AbstractAction("Cancel") 
					{ 
						public void actionPerformed(ActionEvent e) 
						{ 
							dispose();
						}
					} 
				)
			), 
			BorderLayout.PAGE_END
		);
		
		// The stack is empty while the first page shows.
		back.setEnabled(false);
	}
	
	protected void dispose()
	{
		Window w = MySwingUtils.getAncestorOfClass(this, Window.class);
		w.dispose();
	}
	
	/**
	 * Keeps the running maximum of the preferred sizes; pages of 400x300 and 350x420 give 400x420.
	 */
	protected void addPage(WizardPage page)
	{
		pages.add(page);
		width = Math.max(width, page.getPreferredSize().width);
		height = Math.max(height, page.getPreferredSize().height);
	}
	
	private Stack<WizardPage> pageStack = new Stack<WizardPage>();
	
	public void setNextPage(WizardPage page)
	{
		pageStack.push(this.page);
		back.setEnabled(true);
		
		setPage(page);
	}
	
	private JPanel panel;
	
	/**
	 * beforeDisplay runs after the page is added, and isFinish is checked after it, so a page can
	 * settle its finish state in beforeDisplay before the buttons are computed.
	 */
	private void setPage(WizardPage page)
	{
		if (this.page != null)
			panel.remove(this.page);
		this.page = page;
		setTitle(title + " - " + page.getTitle());
		panel.add(page, BorderLayout.CENTER);
		page.revalidate();
		repaint();
		page.beforeDisplay();
		if (page.isFinish())
			next.setText("Finish");
		
		enableButtons();
		MySwingUtils.focusFirst(panel);
	}
	
	private void setTitle(String title)
	{
		Window w = MySwingUtils.getAncestorOfClass(this, Window.class);
		if (w instanceof Frame)
			((Frame) w).setTitle(title);
		else if (w instanceof Dialog)
			((Dialog) w).setTitle(title);
	}
	
	/**
	 * Noninteractive page: Back stays off while WORKING and Next is on only at SUCCESS. Other
	 * pages: Back is off on a finish page, and Next needs no errors plus either finish or an
	 * existing successor.
	 */
	public void enableButtons()
	{
		if (page instanceof NoninteractivePage)
		{
			NoninteractivePage nipage = (NoninteractivePage) page;
			back.setEnabled(canGoBack() && nipage.getState() != NoninteractivePageState.WORKING);
			next.setEnabled(nipage.getState() == NoninteractivePageState.SUCCESS);
		}
		else
		{
			back.setEnabled(canGoBack() && !page.isFinish());
			next.setEnabled(page != null && !page.hasErrors() && (page.isFinish() || getNextPage(page) != null));
		}
	}
	
	/**
	 * Back skips non-interactive pages, so there is a page to go back to only when the stack holds
	 * an interactive one. The stack is empty while the first page shows.
	 */
	private boolean canGoBack()
	{
		for (WizardPage p : pageStack)
			if (!(p instanceof NoninteractivePage))
				return true;
		return false;
	}
	
	/**
	 * With pages A, B and C, Next on B shows C; on C, with no successor, it ends the dialog.
	 */
	public void goNext()
	{
		WizardPage next = getNextPage(page);
		if (next != null)
			setNextPage(next);
		else
		{
			MyDialog dlg = (MyDialog) MySwingUtils.getAncestorOfClass(this, MyDialog.class);
			if (dlg != null)
				dlg.endDialog(0);
			else
				dispose();
		}
	}
	
	/**
	 * The page's own choice wins. Otherwise the next page in added order is used; the last page,
	 * or a page not in the list, yields null.
	 */
	private WizardPage getNextPage(WizardPage page)
	{
		WizardPage nextPage = page.getNextPage();
		if (nextPage == null)
		{
			int index = pages.indexOf(page);
			nextPage = (index >= 0 && index < pages.size() - 1) ? pages.get(index + 1) : null;
		}
		return nextPage;
	}
	
	/**
	 * Takes the icon from an IconProvider window, else wraps a Frame's icon image, else returns
	 * null.
	 */
	public Icon getBannerIcon()
	{
		Window w = MySwingUtils.getAncestorOfClass(this, Window.class);
		if (w instanceof IconProvider)
			return (((IconProvider) w).getIcon());
		else if (w instanceof Frame && ((Frame) w).getIconImage() != null)
			return new ImageIcon(((Frame) w).getIconImage());
		return null;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Shows the first added page without pushing anything; it throws if no pages were added.
	 */
	public void setFirstPage()
	{
		setPage(pages.get(0));
	}
	
	public void addPages(WizardPage[] pages)
	{
		for (WizardPage page : pages)
			addPage(page);
		// Applied once after all pages are measured, so every page gets the same space.
		panel.setPreferredSize(new Dimension(width, height));
	}
	
	public JButton getNext()
	{
		return next;
	}
}
