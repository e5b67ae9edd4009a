/*
 * Tests the language selection panel, its table editor and the dialog that lists all locales. Both
 * tests first create an OptionsCache on a file in a fresh temporary directory, where the recent
 * list holds only English. A locale is added to that list by selecting it in a panel and calling
 * disposed. Swing work runs on the event thread through invokeAndWait or inside a shown dialog.
 */
package org.jallerex.utils.swing.lang;

import static org.jallerex.utils.swing.GuiTestUtils.find;
import static org.jallerex.utils.swing.GuiTestUtils.rethrow;
import static org.jallerex.utils.swing.GuiTestUtils.whenShown;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.TitleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SelectLanguagePanelTest {

	@Test
	public void picksLocalesAndRemembersRecentOnes(@TempDir Path dir) throws Exception {
		new OptionsCache(new File(dir.toFile(), "options.xml").getPath(), false);
		Locale en = new Locale("en"), cs = new Locale("cs");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(Arrays.asList(en), SelectLanguagePanel.getRecentlyUsedLocales());
			SelectLanguagePanel panel = new SelectLanguagePanel(cs);
			assertEquals(cs, panel.getSelectedLocale());
			panel.setSelectedLocale(en);
			// After the panel held cs and then en and was disposed, both locales are in the list,
			// with en first and no second copy of it.
			panel.disposed();
			assertEquals(Arrays.asList(en, cs), SelectLanguagePanel.getRecentlyUsedLocales());

			SelectLanguageTableEditor editor = new SelectLanguageTableEditor();
			JComboBox<?> combo = (JComboBox<?>) editor.getTableCellEditorComponent(new JTable(), cs, true, 0, 0);
			// The combo lists the two recent locales plus an Other... entry at index 2, whose text
			// comes from TitleProvider.
			assertEquals(3, combo.getItemCount());
			assertEquals("Other...", ((TitleProvider) combo.getItemAt(2)).getTitle(null));
			assertEquals(cs, editor.getCellEditorValue());

			AllLocalesSelectionDialog dialog = AllLocalesSelectionDialog.createDialog(new JPanel(), new Locale("de", "AT"));
			// Opening with de_AT selects plain de, without the country.
			assertEquals(new Locale("de"), dialog.getSelectedLocale());
			dialog.dispose();
		});
	}

	@Test
	public void aLocaleChosenAgainWithOtherIsListedOnce(@TempDir Path dir) throws Throwable {
		new OptionsCache(new File(dir.toFile(), "options.xml").getPath(), false);
		Locale en = new Locale("en"), cs = new Locale("cs");
		SelectLanguagePanel panel = new SelectLanguagePanel(cs);
		// The scripted action picks cs in the dialog's combo and confirms. The dialog is opened by
		// clicking the button inside the panel's third child, on the event thread.
		Throwable[] error = whenShown(d -> {
			find(d, JComboBox.class).setSelectedItem("cs");
			d.getRootPane().getDefaultButton().doClick();
		});
		SwingUtilities.invokeAndWait(() -> find((Container) panel.getComponent(2), JButton.class).doClick());
		rethrow(error);
		assertEquals(cs, panel.getSelectedLocale());
		panel.setSelectedLocale(en);
		panel.disposed();
		// Choosing cs again through Other leaves only one cs entry in the recent list.
		assertEquals(Arrays.asList(en, cs), SelectLanguagePanel.getRecentlyUsedLocales());
	}
}
