/*
 * Checks how a wizard panel moves through its pages. A page with a required field gates Next. A
 * non-interactive page runs its work in the background with the buttons disabled. A finish page
 * turns Next into Finish, which closes the window. The window title follows the page title. Each
 * step runs on the event thread, and after a working page the test polls until Next comes back on.
 */
package org.jallerex.utils.gui.wizard;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jallerex.utils.gui.error.ErrorManager;
import org.jallerex.utils.gui.error.RequiredTextField;
import org.junit.jupiter.api.Test;

public class WizardPanelTest {

	static class NamePage extends WizardPage {
		RequiredTextField name;
		ErrorManager manager;

		NamePage(WizardPanel wizard) {
			super(wizard);
			setManager(manager);
		}

		public String getTitle() {
			return "Name";
		}

		/**
		 * Builds the page's error manager and required field and puts both on the panel; the test
		 * later reaches both through the fields.
		 */
		public Component fillInnerPanel() {
			manager = new ErrorManager();
			name = new RequiredTextField();
			JPanel panel = new JPanel();
			panel.add(manager.createPanel(name));
			panel.add(manager.createLabel());
			return panel;
		}
	}

	static class WorkPage extends NoninteractivePage {
		WorkPage(WizardPanel wizard) {
			super(wizard);
		}

		public String getTitle() {
			return "Work";
		}

		/**
		 * Sleeps 100 ms so the button states during work can be observed.
		 */
		protected void work() throws Exception {
			Thread.sleep(100);
		}
	}

	static class DonePage extends WizardPage {
		DonePage(WizardPanel wizard) {
			super(wizard);
		}

		public String getTitle() {
			return "Done";
		}

		public boolean isFinish() {
			return true;
		}
	}

	/**
	 * Searches the component tree depth-first and returns the first button with that exact text,
	 * or null.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			AbstractButton b = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) ? (AbstractButton) child
					: child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Runs the block on the event thread and waits for it to finish.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void walksPagesWithBackNextAndChecks() throws Exception {
		JFrame frame = new JFrame();
		WizardPanel[] wizard = new WizardPanel[1];
		NamePage[] name = new NamePage[1];
		WorkPage[] work = new WorkPage[1];
		onEdt(() -> {
			wizard[0] = new WizardPanel("Setup") {
			};
			frame.getContentPane().add(wizard[0]);
			name[0] = new NamePage(wizard[0]);
			work[0] = new WorkPage(wizard[0]);
			wizard[0].addPages(new WizardPage[] { name[0], work[0], new DonePage(wizard[0]) });
			wizard[0].setFirstPage();
		});
		AbstractButton next = wizard[0].getNext();
		AbstractButton back = button(wizard[0], "Back");
		assertEquals("Setup - Name", frame.getTitle());
		// Next stays off while the required name is empty, and filling it and refreshing turns
		// Next on.
		assertFalse(next.isEnabled(), "the required field is empty");
		onEdt(() -> {
			name[0].name.setText("Jan");
			name[0].manager.updateComponents();
		});
		assertTrue(next.isEnabled());

		onEdt(() -> next.doClick());
		// While the work page runs, Back is disabled.
		assertFalse(back.isEnabled(), "working");
		// the buttons follow the page's state on the event thread
		while (!next.isEnabled())
			Thread.sleep(20);
		assertEquals(NoninteractivePageState.SUCCESS, work[0].getState());
		assertTrue(back.isEnabled());
		// From the finished work page, Back returns to the name page.
		onEdt(() -> back.doClick());
		assertEquals("Setup - Name", frame.getTitle());

		// Going forward again runs the work page a second time, so the test waits before clicking
		// on to Done.
		onEdt(() -> next.doClick());
		while (!next.isEnabled())
			Thread.sleep(20);
		onEdt(() -> next.doClick());
		assertEquals("Setup - Done", frame.getTitle());
		assertEquals("Finish", next.getText());
		// The page before Done is the work page, and Back is expected to be disabled there.
		assertFalse(back.isEnabled());
		frame.setVisible(true);
		onEdt(() -> next.doClick());
		// Finish is expected to dispose the frame that holds the wizard.
		assertFalse(frame.isDisplayable(), "Finish closes the window");
	}

	@Test
	public void firstNoninteractivePageHasNoBack() throws Exception {
		WizardPanel[] wizard = new WizardPanel[1];
		WorkPage[] work = new WorkPage[1];
		onEdt(() -> {
			wizard[0] = new WizardPanel("Setup") {
			};
			work[0] = new WorkPage(wizard[0]);
			wizard[0].addPages(new WizardPage[] { work[0], new NamePage(wizard[0]) });
			wizard[0].setFirstPage();
		});
		// With a working page first, the wizard waits for its work before enabling Next.
		while (!wizard[0].getNext().isEnabled())
			Thread.sleep(20);
		assertFalse(button(wizard[0], "Back").isEnabled(), "nothing to go back to");
		onEdt(() -> wizard[0].getNext().doClick());
		assertFalse(button(wizard[0], "Back").isEnabled(), "Back would skip the working page");
	}

	@Test
	public void finishPageNamedByGetNextPageFinishes() throws Exception {
		JFrame frame = new JFrame();
		onEdt(() -> {
			WizardPanel wizard = new WizardPanel("Setup") {
			};
			frame.getContentPane().add(wizard);
			DonePage done = new DonePage(wizard);
			wizard.addPages(new WizardPage[] { new WizardPage(wizard) {
				public String getTitle() {
					return "Start";
				}

				public WizardPage getNextPage() {
					return done;
				}
			} });
			wizard.setFirstPage();
			frame.setVisible(true);
			wizard.getNext().doClick();
			wizard.getNext().doClick();
		});
		assertFalse(frame.isDisplayable(), "Finish closes the window");
	}
}
