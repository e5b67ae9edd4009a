/*
 * Offers a short list of recently used locales, persisted in OptionsCache under the keys
 * language1, language2 and so on, plus an Other button that opens AllLocalesSelectionDialog to add
 * any locale. When the panel is disposed, the current selection is written back first, followed by
 * the rest of the list, so the next panel starts with it on top.
 */
package org.jallerex.utils.swing.lang;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.swing.DisposeListener;
import org.jallerex.utils.swing.LeftPanel;
import org.jallerex.utils.swing.ListListModel;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.SimpleListCellRenderer;

public class SelectLanguagePanel extends JPanel implements DisposeListener {
  private JList list;
  /**
   * Backing list shared with the ListListModel; every change must be followed by fireListChanged
   * so the JList sees it.
   */
  private ArrayList<Locale> modelList;

  /**
   * Hook run on a double press in the list; it does nothing here, so only subclasses that override
   * it react.
   */
  protected void listDoubleClicked() {
  };

  public SelectLanguagePanel(Locale currentLocale) {
    modelList = createLocaleModel();
    // A current locale missing from the recent list is put at the top so that it can be selected.
    if (currentLocale != null && !modelList.contains(currentLocale)) {
      modelList.add(0, currentLocale);
    }
    final ListListModel<Locale> listModel = new ListListModel<Locale>(modelList);
    list = new JList(listModel);
    list.setVisibleRowCount(3);
    if (currentLocale != null)
      list.setSelectedValue(currentLocale, true);
    list.setCellRenderer(new SimpleListCellRenderer() {
      @Override
      protected String getCellText(Object value) {
        return ((Locale) value).getDisplayName();
      }
    });
    list.addMouseListener(new MouseAdapter() {
      /** {@inheritDoc} */
      @Override
      public void mousePressed(MouseEvent e) {
        // The count exceeds one on the second press of a double click, and on every further quick
        // press.
        if (e.getClickCount() > 1)
          listDoubleClicked();
      }
    });

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(new JScrollPane(list));
    add(MyDialog.createVerticalStrut(10));
    add(new LeftPanel(new JButton(new AbstractAction("Other") {
      @Override
      public void actionPerformed(ActionEvent e) {
        Locale loc = AllLocalesSelectionDialog.askForLocale(SelectLanguagePanel.this);
        if (loc != null) {
          // The chosen locale is appended unless already listed, then its row is
          // selected.
          if (!modelList.contains(loc)) {
            modelList.add(loc);
            listModel.fireListChanged();
          }
          list.setSelectedValue(loc, true);
        }
      }
    })));
  }

  private ArrayList<Locale> createLocaleModel() {
    return getRecentlyUsedLocales();
  }

  public static ArrayList<Locale> getRecentlyUsedLocales() {
    ArrayList<Locale> list = new ArrayList<Locale>();
    // Reads language1, language2 and onward, stopping at the first missing key, so a gap ends the
    // list; with nothing stored the list is just en.
    for (int i = 1;; ++i) {
      String lang = OptionsCache.get(SelectLanguagePanel.class, "language" + i);
      if (lang == null)
        break;
      list.add(StringUtils.getLocale(lang));
    }
    if (list.isEmpty()) {
      list.add(StringUtils.getLocale("en"));
    }

    return list;
  }

  public Locale getSelectedLocale() {
    return (Locale) list.getSelectedValue();
  }

  public void setSelectedLocale(Locale locale) {
    list.setSelectedValue(locale, true);
  }

  @Override
  public void disposed() {
    saveRecentlyUsedLocales(getSelectedLocale(), modelList);
  }

  public static void saveRecentlyUsedLocales(Locale selectedLocale) {
    saveRecentlyUsedLocales(selectedLocale, getRecentlyUsedLocales());
  }

  /**
   * Writes the selected locale to language1, then the other locales in order, skipping the
   * selected one. For example, selected fr with the list [en, fr, de] stores fr, en and de as
   * language1 to language3; with no selection, en is language1.
   */
  public static void saveRecentlyUsedLocales(Locale selectedLocale, List<Locale> locales) {
    int i = 1;
    if (selectedLocale != null) {
      OptionsCache.put(SelectLanguagePanel.class, "language1", selectedLocale.toString());
      i = 2;
    }
    for (Locale locale : locales) {
      if (!locale.equals(selectedLocale))
        OptionsCache.put(SelectLanguagePanel.class, "language" + (i++), locale.toString());
    }
  }
}
