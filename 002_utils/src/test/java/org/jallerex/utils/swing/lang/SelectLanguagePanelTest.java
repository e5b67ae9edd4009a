package org.jallerex.utils.swing.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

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
			panel.disposed();
			assertEquals(Arrays.asList(en, cs), SelectLanguagePanel.getRecentlyUsedLocales());

			SelectLanguageTableEditor editor = new SelectLanguageTableEditor();
			JComboBox<?> combo = (JComboBox<?>) editor.getTableCellEditorComponent(new JTable(), cs, true, 0, 0);
			assertEquals(3, combo.getItemCount());
			assertEquals("Other...", ((TitleProvider) combo.getItemAt(2)).getTitle(null));
			assertEquals(cs, editor.getCellEditorValue());

			AllLocalesSelectionDialog dialog = AllLocalesSelectionDialog.createDialog(new JPanel(), new Locale("de", "AT"));
			assertEquals(new Locale("de"), dialog.getSelectedLocale());
			dialog.dispose();
		});
	}
}
