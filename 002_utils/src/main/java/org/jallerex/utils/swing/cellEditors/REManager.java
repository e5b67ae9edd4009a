/*
 * Maps a value class to a Swing table cell renderer or editor, and defines two sentinels, AUTO and
 * CUSTOM, that editors can commit in place of a real value. Renderer and editor choice are
 * separate if-chains tested in order, so the first matching branch wins. Anything unmatched gets a
 * plain RendererBase or a text-field editor. Combo editors open their popup as soon as they are
 * installed. The user-value editor lets a UserValueProvider produce the value on the event queue
 * and commits what it returns. Text editors show Formula values in their unexpanded form.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.gui.ColorDialog;
import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.ClosedIntRange;
import org.jallerex.utils.lang.FontFamily;
import org.jallerex.utils.lang.Percentage;
import org.jallerex.utils.lang.TitleProvider;

public class REManager {
	/**
	 * Sentinel compared by identity. toString gives a fixed key, while getTitle looks up a
	 * localized label under the "auto" key for REManager. The font editor commits it for a blank
	 * selection.
	 */
	public static final Object AUTO = new TitleProvider() {
		@Override
		public String toString() {
			return "auto";
		}

		@Override
		public String getTitle(Locale locale) {
			return MyLocalizable.s(REManager.class, locale, "auto");
		}
	};
	/**
	 * Sentinel for the colour editor. Reading the editor value while it is selected opens the
	 * colour dialog.
	 */
	public static final Object CUSTOM = new TitleProvider() {
		@Override
		public String toString() {
			return "custom";
		}

		@Override
		public String getTitle(Locale locale) {
			return MyLocalizable.s(REManager.class, locale, "custom");
		}
	};

	public static TableCellRenderer createRendererByType(Class<?> type) {
		return createRendererByType(type, false);
	}

	/**
	 * Branches compare exact class identity, so a subclass of Color or Point falls through to the
	 * plain RendererBase. Enums and Percentage share EnumStyleRenderer. The inherited flag is
	 * passed on unchanged and picks italic rather than bold text in RendererBase.
	 */
	public static TableCellRenderer createRendererByType(Class<?> type, boolean inherited) {
		if (type == Color.class) {
			return new ColorCellRenderer(inherited);
		}
		else if (type == Boolean.class) {
			return new BooleanRenderer(inherited);
		}
		else if (type == Point.class) {
			return new PointCellRenderer(inherited);
		}
		else if (type.isEnum()) {
			return new EnumStyleRenderer(inherited);
		}
		else if (type == Percentage.class) {
			return new EnumStyleRenderer(inherited);
		}
		return new RendererBase(inherited);
	}

	public static class ComboCellEditor extends DefaultCellEditor {
		public ComboCellEditor(JComboBox combo) {
			super(combo);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			final Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// The popup is opened later on the event queue, after the table has added the combo.
			// The isShowing check skips it if editing ended before the queued task ran.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (component.isShowing()) ((JComboBox) component).showPopup();
				}
			});
			return component;
		}
	}

	/**
	 * Text-field editor whose value comes from a UserValueProvider rather than from typing. Each
	 * edit asks a provider for the value and then stops editing on its own.
	 */
	static class UserValueCellEditor extends DefaultCellEditor {
		Class<? extends UserValueProvider> type;
		private Object defaultValue;
		/**
		 * Result from the provider, returned by getCellEditorValue. It keeps its previous content
		 * until the queued task has run.
		 */
		Object value;

		public UserValueCellEditor(Class<? extends UserValueProvider> type, Object defaultValue) {
			super(new JTextField());
			this.type = type;
			this.defaultValue = defaultValue;
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected, int row,
				int column) {

			final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// A new provider instance is made for every edit, from the class given to the
					// constructor.
					UserValueProvider inst = createUserValueProvider(type);
					UserValueCellEditor.this.value = inst.provideValue(comp, value);
					// Stopping here commits the provided value through getCellEditorValue, without
					// the user pressing Enter.
					stopCellEditing();
				}
			});
			return comp;
		}
	}

	/**
	 * Reflection on the public no-argument constructor. Any exception, including a missing
	 * constructor, yields null.
	 */
	public static UserValueProvider createUserValueProvider(Class type) {
		try {
			return (UserValueProvider) type.getConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	public static TableCellEditor createEditorByType(Class<?> type) {
		return createEditorByType(type, null);
	}
	/**
	 * Opens ColorDialog with def preselected and returns its result. The Color editor treats null
	 * as a cancelled dialog.
	 */
	public static Color askForCustomValue(Component comp,Color def) {
		Color color = ColorDialog.showDialog(comp, def);
		return color;
	}
	/**
	 * Exact-class branches are checked in order. UserValueProvider subtypes match by
	 * assignability, but only after the enum test, so an enum implementing UserValueProvider still
	 * gets the combo editor. The meaning of defaultValue depends on the branch: a Color array, a
	 * FontFamily, an enum constant or the Boolean editor's default.
	 */
	public static TableCellEditor createEditorByType(Class<?> type,final Object defaultValue) {
		if (type == Color.class) {
			// For Color, defaultValue must be a Color array with at least two entries. Both go to
			// ColorCombo, and the second one also seeds the custom colour dialog.
			final Color[] colors = (Color[]) defaultValue;
			return new ComboCellEditor(new ColorCombo(colors[0], colors[1])) {
				// Cell value captured when editing starts. It is committed again if the custom
				// colour dialog is cancelled.
				private Object cellValue;

				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
						int column) {
					cellValue = value;
					return super.getTableCellEditorComponent(table, value, isSelected, row, column);
				}

				@Override
				public Object getCellEditorValue() {
					Object value = super.getCellEditorValue();
					// Combo entries can be decorated wrappers, so they are unwrapped to the plain
					// Color before the CUSTOM check and before committing.
					if (value instanceof ColorCombo.ColorDecorator) {
						value = ((ColorCombo.ColorDecorator) value).getColor();
					}
					// Picking the CUSTOM entry opens the colour dialog when the value is read, and
					// the dialog result is what gets committed. Cancelling it keeps the cell's value.
					if (value == CUSTOM) {
						value = askForCustomValue(null, colors[1]);
						if (value == null) value = cellValue;
					}
					return value;
				}
			};
		}
		else if (type == FontFamily.class) {
			FontFamily def = (FontFamily) defaultValue;
			return new ComboCellEditor(new FontCombo(def)) {
				@Override
				public Object getCellEditorValue() {
					Object value = super.getCellEditorValue();
					// A missing or blank selection commits the AUTO sentinel. Typed text arrives
					// as a String and is wrapped in a FontFamily. Anything else, such as a
					// FontFamily picked from the list, passes through.
					if (value == null || value.toString().trim().length() == 0) return AUTO;
					if (value instanceof String) return new FontFamily((String) value);
					return value;
				}
			};
		}
		else if (type == Boolean.class) {
			return new BooleanCellEditor(defaultValue);
		}
		else if (type == Point.class) {
			return new PointCellEditor(new JTextField());
		}
		else if (type == Charset.class) {
			return new ComboCellEditor(new CharsetCombo());
		}
		else if (type == File.class) {
			return new DefaultCellEditor(new FileTextField()) {
				@Override
				public Object getCellEditorValue() {
					// Turns the edited text into a File. The text field's value is cast to String.
					return new File((String) super.getCellEditorValue());
				}

				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
						int column) {
					// Formulas are edited as their unexpanded text rather than their evaluated
					// value.
					if (value instanceof Formula) value = ((Formula) value).getUnexpandedValue();
					return super.getTableCellEditorComponent(table, value, isSelected, row, column);
				}
			};
		}
		else if (type.isEnum()) {
			// Raw Class and Enum casts let one EnumCombo serve any enum type. defaultValue must be
			// a constant of that enum or null.
			return new ComboCellEditor(new EnumCombo((Class) type, (Enum) defaultValue));
		}
		else if (UserValueProvider.class.isAssignableFrom(type)) {
			return new UserValueCellEditor((Class<? extends UserValueProvider>) type, defaultValue);
		}
		else if (type == Float.class) {
			return new FloatCellEditor(new JTextField());
		}
		else if (type == Double.class) {
			return new DoubleCellEditor(new JTextField());
		}
		else if (type == Percentage.class) {
			return new PercentageCellEditor(new JTextField());
		}
		else if (type == Integer.class) {
			return new IntegerCellEditor(new JTextField());
		}
		else if (type == ClosedIntRange.class) {
			return new IntRangeCellEditor(new JTextField());
		}
		else {
			// Fallback plain text editor that works for both tables and trees, with the same
			// Formula unwrapping in each.
			return new DefaultCellEditor(new JTextField()) {
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
						int column) {
					if (value instanceof Formula) value = ((Formula) value).getUnexpandedValue();
					return super.getTableCellEditorComponent(table, value, isSelected, row, column);
				}

				@Override
				public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
						boolean expanded, boolean leaf, int row) {
					if (value instanceof Formula) value = ((Formula) value).getUnexpandedValue();
					return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
				}
			};
		}
	}

}
