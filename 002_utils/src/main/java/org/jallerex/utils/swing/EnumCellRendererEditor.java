/*
 * Table cell renderer and editor backed by a combo box that lists the constants of one enum class.
 * init selects the cell's value, and getEditorValue returns the selection. Each
 * createRendererEditor call builds a new combo with its own model, so selections are not shared.
 */
package org.jallerex.utils.swing;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class EnumCellRendererEditor extends SimpleTableCellRendererEditor {

	private Class<? extends Enum> enm;

	public EnumCellRendererEditor(TableModel model, Class<? extends Enum> enm) {
		super(model);
		this.enm = enm;
	}
	
	/**
	 * The text and icon setters do nothing and getText returns null, so only the selected item
	 * carries the cell's state.
	 */
	private static class Combo extends JComboBox implements RendererEditorComponent {
		private static final long serialVersionUID = 1L;
		public Combo(SimpleComboBoxModel model) {
			super(model);
		}

		/**
		 * Init selects the cell value; text and icon are ignored.
		 */
		@Override
		public void init(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			getModel().setSelectedItem(value);
		}

		@Override
		public void setText(String value) {

		}

		@Override
		public String getText() {
			return null;
		}

		@Override
		public void setIcon(Icon icon) {

		}

		@Override
		public Object getEditorValue() {
			return getSelectedItem();
		}

	}

    @Override
    protected RendererEditorComponent createRendererEditor() {
    	return new Combo(new SimpleComboBoxModel() {

			// The model holds its own selection, so any value, even one outside the enum, can be
			// selected and returned.
			private Object selected;

			public Object getSelectedItem() {
				return selected;
			}

			public void setSelectedItem(Object anItem) {
				selected = anItem;
			}

			public int getSize() {
				// A null enum class gives an empty list instead of failing.
				return enm != null ? enm.getEnumConstants().length : 0;
			}

			public Object getElementAt(int index) {
				return enm.getEnumConstants()[index];
			}
    	});
    }
}
