/*
 * Edits a table cell with a combo box that lists the recently used locales from
 * SelectLanguagePanel, followed by an Other... entry. Picking that entry makes getCellEditorValue
 * ask for any locale through AllLocalesSelectionDialog, record it as most recent and rebuild the
 * combo's list. Cancelling that dialog restores the value the cell had when editing started.
 */
package org.jallerex.utils.swing.lang;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.jallerex.utils.lang.TitleProvider;
import org.jallerex.utils.swing.SimpleListCellRenderer;
import org.jallerex.utils.swing.SimpleListModel;

public class SelectLanguageTableEditor extends DefaultCellEditor {
  public SelectLanguageTableEditor() {
    super(new Combo());
  }

  static class Combo extends JComboBox {
    private ArrayList<Object> modelList;
    private SimpleListModel<Object> model;

    public Combo() {
      // The selected item lives in this model's own field, apart from the item list, so rebuilding
      // the list does not clear it.
      model = new SimpleListModel<Object>() {
        private Object item;

        /** {@inheritDoc} */
        @Override
        public Object getElementAt(int index) {
          return getModelImpl().get(index);
        }

        /** {@inheritDoc} */
        @Override
        public int getSize() {
          return getModelImpl().size();
        }

        @Override
        public Object getSelectedItem() {
          return item;
        }

        @Override
        public void setSelectedItem(Object anItem) {
          item = anItem;
        }
      };
      setModel(model);
      setRenderer(new SimpleListCellRenderer() {
        /** {@inheritDoc} */
        @Override
        protected String getCellText(Object value) {
          // Locales are named in the combo's own locale; other values, such as OTHER, use the base
          // renderer text.
          if (value instanceof Locale)
            return ((Locale) value).getDisplayName(getLocale());
          else
            return super.getCellText(value);
        }
      });
    }

    /**
     * Built lazily on first access and rebuilt after invalidateModel, so the list reflects what
     * OptionsCache held at that time.
     */
    protected ArrayList<Object> getModelImpl() {
      if (modelList == null) {
        ArrayList<Locale> locales = SelectLanguagePanel.getRecentlyUsedLocales();
        modelList = new ArrayList<Object>(locales);
        modelList.add(OTHER);
      }
      return modelList;
    }

    public void invalidateModel() {
      modelList = null;
      model.fireListChanged();
    }
  }

  private Object oldValue;

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Remembered so that a cancelled Other... dialog can return the cell's prior value.
    oldValue = value;
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  private static final Object OTHER = new TitleProvider() {
    @Override
    public String getTitle(Locale locale) {
      return "Other...";
    }
  };

  /** {@inheritDoc} */
  @Override
  public Object getCellEditorValue() {
    Object value = super.getCellEditorValue();
    // OTHER is matched by identity, so only this single sentinel instance opens the dialog.
    if (value == OTHER) {
      Combo combo = (Combo) getComponent();
      Locale loc = AllLocalesSelectionDialog.askForLocale(combo);
      if (loc != null) {
        SelectLanguagePanel.saveRecentlyUsedLocales(loc);
        combo.invalidateModel();
        return loc;
      } else
        return oldValue;
    } else
      return value;
  }
}
