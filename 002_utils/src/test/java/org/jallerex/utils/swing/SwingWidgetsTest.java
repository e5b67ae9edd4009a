/*
 * Tests assorted Swing widgets: history fields and tabbed panes whose state survives through
 * options storage, balloon placement, and enum table cells. Also covered are drop-down buttons,
 * menu traversal and refresh, row panels, links and banners, and mnemonic assignment. The rest
 * covers list and table renderers, a dialog shown twice, and copying table rows. Most tests build
 * components without showing them and read back state or painted pixels. The balloon and dialog
 * tests work on the event thread.
 */
package org.jallerex.utils.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.DefaultTableModel;

import org.jallerex.utils.lang.ContextIconProvider;
import org.jallerex.utils.lang.FormatProvider;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.RendererContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwingWidgetsTest {

	/**
	 * Builds an action that logs its own name when performed and carries EMPTY_ICON as its small
	 * icon.
	 */
	static Action action(String name, List<String> log) {
		AbstractAction action = new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
				log.add(name);
			}
		};
		action.putValue(Action.SMALL_ICON, MySwingUtils.EMPTY_ICON);
		return action;
	}

	@Test
	void historyFieldKeepsCommittedTextsNewestFirstAcrossFields(@TempDir Path dir) {
		// Sets up options storage in a file in the temporary directory before any HistoryTextField
		// is built.
		new OptionsCache(dir.resolve("options.xml").toString(), false);
		HistoryTextField field = new HistoryTextField("find");
		// Committing a, b and then a again keeps two entries, with the repeated a moved to the
		// front.
		for (String text : new String[] { "a", "b", "a" }) {
			field.setText(text);
			field.commit();
		}
		assertEquals(2, field.getItemCount());
		assertEquals("a", field.getItemAt(0));
		// After disposed, a new field with the same key shows the newest entry as its text and b
		// second.
		field.disposed();
		HistoryTextField next = new HistoryTextField("find");
		assertEquals("a", next.getText());
		assertEquals("b", next.getItemAt(1));
	}

	@Test
	void aNewBaloonReplacesTheOldOneAtTheBottomRightCorner() throws Exception {
		JFrame frame = new JFrame();
		Baloon first = new Baloon("first"), second = new Baloon("<html>second<br>line</html>");
		JPanel content = new JPanel();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(content);
			frame.setSize(300, 200);
			frame.setVisible(true);
			// Adding a second balloon to the same component takes the first one out of the layered
			// pane.
			BaloonManager.getInstance().addBaloon(content, first, 0);
			BaloonManager.getInstance().addBaloon(content, second, 0);
		});
		JLayeredPane pane = frame.getLayeredPane();
		assertNull(first.getParent());
		assertSame(pane, second.getParent());
		assertEquals(JLayeredPane.POPUP_LAYER, pane.getLayer(second));
		Rectangle b = second.getBounds();
		// The balloon's right edge sits 12 pixels in from the layered pane's right side, and its
		// bottom edge 8 pixels up from the bottom.
		assertEquals(pane.getWidth() - 12, b.x + b.width);
		assertEquals(pane.getHeight() - 8, b.y + b.height);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void enumColumnShowsAndEditsEachCellsOwnValue() {
		EnumCellRendererEditor cells = new EnumCellRendererEditor(new DefaultTableModel(), TimeUnit.class);
		JTable table = new JTable();
		// The editor is prepared with SECONDS for row 0, and then the renderer is asked for DAYS
		// in row 1. The renderer shows DAYS, while the editor's value stays SECONDS.
		cells.getTableCellEditorComponent(table, TimeUnit.SECONDS, false, 0, 0);
		JComboBox<?> shown = (JComboBox<?>) cells.getTableCellRendererComponent(table, TimeUnit.DAYS, false, false, 1, 0);
		assertEquals(TimeUnit.DAYS, shown.getSelectedItem());
		assertEquals(TimeUnit.SECONDS, cells.getCellEditorValue());
	}

	@Test
	void dropDownButtonClicksItsCurrentEntryAndToolbarButtonsShowNoText() {
		List<String> log = new ArrayList<String>();
		DropDownButton button = new DropDownButton(action("one", log), action("two", log));
		button.doClick();
		// setIndex returns the button, so it can be clicked at once, and the click runs the second
		// action.
		button.setIndex(1).doClick();
		assertEquals(List.of("one", "two"), log);
		// The buttons in the drop-down list show no text.
		assertNull(button.getButtons().get(0).getText());
		assertEquals(16 + 2 + 8, button.getIcon().getIconWidth());
	}

	@Test
	void menuHierarchyIsWalkedMenusFirst() {
		MyMenu menu = new MyMenu("File");
		MyMenu sub = new MyMenu("Recent");
		List<String> log = new ArrayList<String>();
		menu.add(new JMenuItem("Open"));
		menu.add(sub);
		sub.add(new MyRadioMenuItem(action("Last", log)));
		List<String> seen = new ArrayList<String>();
		// The menu itself is visited first, then each item in order, and a submenu's items are
		// visited right after the submenu.
		MyMenu.processMenuHierarchy(menu, item -> seen.add(item.getText()));
		assertEquals(List.of("File", "Open", "Recent", "Last"), seen);
	}

	@Test
	void radioItemsTakeTheirActionsSelectionWhenTheMenuOpens() {
		MyMenu menu = new MyMenu("Mode");
		for (boolean selected : new boolean[] { false, true })
			menu.add(new MyRadioMenuItem(new MyAbstractAction("mode", (Icon) null) {
				public void actionPerformed(ActionEvent e) {
				}

				public boolean isSelected() {
					return selected;
				}
			}));
		// refreshItems sets each radio item's selection from its action's isSelected.
		MyMenu.refreshItems(menu);
		assertFalse(menu.getItem(0).getModel().isSelected());
		assertTrue(menu.getItem(1).getModel().isSelected());
	}

	@Test
	void panelRowsStackDownwards() {
		MyPanel panel = new MyPanel("Rows");
		JLabel first = new JLabel("Name"), second = new JLabel("Mail");
		panel.addRow(first);
		panel.addRow(second);
		// Sizing the panel to its preferred size before doLayout gives the rows real heights.
		panel.setSize(panel.getPreferredSize());
		panel.doLayout();
		assertTrue(first.getParent().getHeight() > 0);
		// The second label's row starts exactly where the first label's row ends.
		assertEquals(first.getParent().getY() + first.getParent().getHeight(), second.getParent().getY());
	}

	@Test
	void tabbedPaneRemembersItsSelectedTab(@TempDir Path dir) {
		new OptionsCache(dir.resolve("options.xml").toString(), false);
		MyTabbedPane tabs = new MyTabbedPane();
		tabs.addTab("a", new JPanel());
		tabs.addTab("b", new JPanel());
		// The key is set after the tabs exist. On disposed, index 1 is saved, and setting the same
		// key on a new pane restores it and returns the pane.
		tabs.setRegistryKey("tabs");
		tabs.setSelectedIndex(1);
		tabs.disposed();
		MyTabbedPane again = new MyTabbedPane();
		again.addTab("a", new JPanel());
		again.addTab("b", new JPanel());
		assertEquals(1, again.setRegistryKey("tabs").getSelectedIndex());
	}

	@Test
	void linkRunsItsActionAndBannerPaintsWhiteFadingToBlue() {
		boolean[] ran = { false };
		Link link = new Link("Open", () -> ran[0] = true);
		// Firing an ACTIVATED event runs the link's action.
		link.fireHyperlinkUpdate(new HyperlinkEvent(link, HyperlinkEvent.EventType.ACTIVATED, null));
		assertTrue(ran[0]);

		Banner banner = new Banner(new Banner.BannerSpec("Title", "Sub title", null));
		assertEquals(50, banner.getPreferredSize().height);
		banner.setSize(400, 50);
		BufferedImage image = new BufferedImage(400, 50, BufferedImage.TYPE_INT_RGB);
		banner.paint(image.getGraphics());
		// A pixel near the bottom middle is white, while the bottom-right corner has more blue
		// than red.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(200, 45));
		Color corner = new Color(image.getRGB(399, 49));
		assertTrue(corner.getBlue() > corner.getRed());
	}

	@Test
	void mnemonicsAreKeyCodesOfUnusedLetters() {
		JPanel panel = new JPanel();
		JButton open = new JButton("open"), other = new JButton("Other");
		panel.add(open);
		panel.add(other);
		// open gets O. Other's O is already taken, so it gets T, also as an upper-case key code.
		MySwingUtils.assignMnemonics(panel);
		assertEquals('O', open.getMnemonic());
		assertEquals('T', other.getMnemonic());
	}

	@Test
	void buttonsWithoutTextGetNoMnemonic() {
		JPanel panel = new JPanel();
		JButton icon = new JButton(MySwingUtils.EMPTY_ICON), open = new JButton("open");
		// With its text set to null, this button has nothing to take a letter from and must be
		// skipped, while open still gets O.
		icon.setText(null);
		panel.add(icon);
		panel.add(open);
		MySwingUtils.assignMnemonics(panel);
		assertEquals('O', open.getMnemonic());
	}

	@Test
	void aFormatWithoutTagAddsNoMarkup() {
		// BOLD wraps the text in b tags, and RIGHT adds no markup.
		assertEquals("<html><b>x</b></html>", SimpleListCellRenderer.modifyText(
				EnumSet.of(FormatProvider.Format.BOLD, FormatProvider.Format.RIGHT), "x", false));
	}

	@Test
	void aDialogShownAgainClosesAgain() throws Exception {
		MyDialog dialog = new MyDialog();
		SwingUtilities.invokeAndWait(() -> {
			try {
				for (int i = 0; i < 2; i++) {
					// Each round shows the dialog and ends it with OK. The second round checks
					// that the reused dialog hides again.
					dialog.setVisible(true);
					dialog.endDialog(MyDialog.OK);
					assertFalse(dialog.isVisible());
				}
			} finally {
				// Hiding in finally means a failed round leaves no window showing.
				dialog.setVisible(false);
			}
		});
	}

	@Test
	void contextIconsLearnWhetherTheCellHasFocus() {
		RendererContext[] seen = new RendererContext[1];
		ContextIconProvider value = new ContextIconProvider() {
			public Icon getIcon(Object context) {
				seen[0] = (RendererContext) context;
				return null;
			}
		};
		// Index 3 and cellHasFocus true are passed in. The icon provider must receive both in its
		// RendererContext.
		new SimpleListCellRenderer().getListCellRendererComponent(new JList(), value, 3, false, true);
		assertEquals(3, seen[0].index);
		assertTrue(seen[0].focused);
	}

	@Test
	void copiedRowsFollowTheColumnsAsShown() throws Exception {
		MyTable table = new MyTable(new DefaultTableModel(new Object[][] { { "a", "b" } }, new Object[] { "A", "B" }));
		table.setDefaultRenderer(Object.class, new SimpleTableCellRenderer());
		// Moving model column 0 to view position 1 shows B before A.
		table.moveColumn(0, 1);
		table.copySelectedRows(new int[] { 0 });
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The copied text follows the view's column order, with a header row first,
		// space-separated cells and CRLF line ends.
		assertEquals("B A\r\nb a\r\n", text);
		assertFalse(text.contains("a b"));
	}

	@Test
	void topPanelStacksAddedComponentsAtTheTop() {
		JLabel a = new JLabel("a"), b = new JLabel("b"), c = new JLabel("c");
		// Components given to the constructor and those added later all stack from the top, each
		// as wide as the panel, with the last one ending above y 100.
		TopPanel panel = new TopPanel(a, b);
		panel.add(c);
		panel.setSize(100, 300);
		panel.doLayout();
		assertEquals(0, a.getY());
		assertTrue(a.getY() < b.getY() && b.getY() < c.getY() && c.getY() < 100);
		assertEquals(100, c.getWidth());
	}
}
