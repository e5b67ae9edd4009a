/*
 * Builds a modal dialog in which the user composes a Locale from any ISO language code and,
 * optionally, any ISO country code. Every change to either combo box or to the country checkbox
 * rebuilds the locale through getSelectedLocale and shows it in a label. askForLocale creates the
 * dialog on the window that holds a given component, runs it modally and returns the composed
 * locale or null.
 */
package org.jallerex.utils.swing.lang;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.SimpleListCellRenderer;

public class AllLocalesSelectionDialog extends MyDialog {
  private JCheckBox hasCountry;
  private JComboBox countryOption;
  private JComboBox languageOption;
  private JLabel localeLabel;

  private AllLocalesSelectionDialog(Dialog dialog, Locale select) {
    super(dialog);
    init(select);
  }

  private AllLocalesSelectionDialog(Frame frame, Locale select) {
    super(frame);
    init(select);
  }

  public static Locale askForLocale(Component comp) {
    return askForLocale(comp, null);
  }

  /**
   * Only the language of select is preselected; its country is ignored and the country checkbox
   * always starts cleared. A false result from launchModal yields null.
   */
  public static Locale askForLocale(Component comp, Locale select) {
    AllLocalesSelectionDialog dlg = createDialog(comp, select);
    return dlg.launchModal() ? dlg.getSelectedLocale() : null;
  }

  /**
   * The owner is the nearest Window ancestor of comp; a Frame owner uses the Frame constructor and
   * any other owner is cast to Dialog.
   */
  public static AllLocalesSelectionDialog createDialog(Component comp, Locale select) {
    Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, comp);
    if (w instanceof Frame)
      return new AllLocalesSelectionDialog((Frame) w, select);
    else
      return new AllLocalesSelectionDialog((Dialog) w, select);
  }

  private void init(Locale select) {
    setModal(true);
    setTitle("Select Language");
    getContentPane().setLayout(new GridBagLayout());

    {
      getContentPane().add(new JLabel("Language:"), gc(0, 0));
      getContentPane().add(languageOption = createLanguageOption(select), gc(1, 0));
      getContentPane().add(hasCountry = new JCheckBox("Country:"), gc(0, 1));
      hasCountry.setSelected(false);
      getContentPane().add(countryOption = createCountryOption(), gc(1, 1));

      getContentPane().add(new JLabel("Locale:"), gc(0, 2));
      getContentPane().add(localeLabel = new JLabel(), gc(1, 2));

      // The OK/Cancel row sits below the three label rows and spans both grid columns.
      GridBagConstraints gc = gc(0, 3);
      gc.gridwidth = 2;
      getContentPane().add(createOkCancelPanel(), gc);
    }

    ItemListener listener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateLocaleLabel();
      }
    };
    languageOption.addItemListener(listener);
    countryOption.addItemListener(listener);
    hasCountry.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        countryOption.setEnabled(hasCountry.isSelected());
        updateLocaleLabel();
      }
    });

    // Syncs the enabled state and fills the label once up front, since the listeners only fire on
    // later changes.
    countryOption.setEnabled(hasCountry.isSelected());
    updateLocaleLabel();

    pack();
  }

  /**
   * Each cell is left-aligned, stretched horizontally and padded by 4 pixels on every side.
   */
  private GridBagConstraints gc(int x, int y) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = x;
    c.gridy = y;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(4, 4, 4, 4);
    return c;
  }

  private void updateLocaleLabel() {
    Locale locale = getSelectedLocale();
    localeLabel.setText(locale.getDisplayName() + " (" + locale.toString() + ")");

    String conceptText = locale.getDisplayLanguage();
    if (locale.getCountry().length() > 0) {
      conceptText += locale.getDisplayCountry();
    }
  }

  /**
   * The country code counts only while the country combo is enabled, which tracks the checkbox.
   * For example language "fr" with "CA" enabled gives fr_CA, shown as "French (Canada) (fr_CA)"
   * under an English default locale; with the box cleared it gives fr.
   */
  public Locale getSelectedLocale() {
    return new Locale((String) languageOption.getSelectedItem(),
        countryOption.isEnabled() ? (String) countryOption.getSelectedItem() : "");
  }

  /**
   * Items stay raw ISO language codes, which getSelectedLocale casts to String; the renderer only
   * shows their display names.
   */
  private JComboBox createLanguageOption(Locale select) {
    JComboBox box = new JComboBox(Locale.getISOLanguages());
    box.setRenderer(new SimpleListCellRenderer() {
      /** {@inheritDoc} */
      @Override
      protected String getCellText(Object value) {
        return new Locale((String) value).getDisplayLanguage();
      }
    });

    if (select != null)
      box.setSelectedItem(select.getLanguage());

    return box;
  }

  private JComboBox createCountryOption() {
    JComboBox box = new JComboBox(Locale.getISOCountries());
    box.setRenderer(new SimpleListCellRenderer() {
      /** {@inheritDoc} */
      @Override
      protected String getCellText(Object value) {
        return new Locale("", (String) value).getDisplayCountry();
      }
    });

    return box;
  }
}
