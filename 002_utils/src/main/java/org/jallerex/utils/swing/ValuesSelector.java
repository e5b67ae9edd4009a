/*
 * Lets the user tick values from a collection in a modal dialog and returns the ticked ones. The
 * fluent setters configure preselection, cell text, per-row enabling and a cap on the count; they
 * must be called before askForValues. askForValues builds a one-column table whose renderer shows
 * a check for members of selectedValues. Its editor toggles membership on each click. The set
 * keeps insertion order, so the oldest pick is dropped when the cap is exceeded.
 */
package org.jallerex.utils.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.jallerex.utils.lang.CollectionUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ValuesSelector {
	private int maxValues = Integer.MAX_VALUE;
	private Set preSelectedValues;
	private String title;
	private Component comp;
	private Collection values;
	private CollectionUtils.Transformer<?, String> transformer;
	private CollectionUtils.Transformer<?, Boolean> enableProvider;
	@Getter
	private LinkedHashSet<Object> selectedValues;
	@Getter
	private ListTableModel model;
	@Setter @Accessors(chain = true)
	private TableCellRenderer renderer;
	public ValuesSelector(Component comp, String title, Collection<?> values) {
		this.title = title;
		this.comp = comp;
		this.values = values;
	}

	public ValuesSelector setPreSelectedValues(Set<?> preSelectedValues) { 
		this.preSelectedValues = preSelectedValues; 
		return this;
	}
	public ValuesSelector setTextTransformer(CollectionUtils.Transformer<?, String> transformer) { 
		this.transformer = transformer;
		return this;
	}
	public ValuesSelector setEnableProvider(CollectionUtils.Transformer<?, Boolean> enableProvider) { 
		this.enableProvider = enableProvider;
		return this;
	}
	// Reads the set built by askForValues, so it is meaningful only after that call has started.
	public boolean isSelected(Object o) { return selectedValues.contains(o); }


	// Returns null when the dialog closes with a nonzero return code, otherwise the ticked values
	// as a T array.
	public <T> T[] askForValues(final Class<T> clazz) {
		final MyDialog dialog = MyDialog.createDialog(comp, "askForValues#" + clazz);
		dialog.setModal(true);
		dialog.setTitle(title);
		Container content = dialog.getContentPane();
		content.setLayout(new BorderLayout());
		// The selection is rebuilt from a copy of the preselected set on each call, so the
		// caller's set is never changed by toggling.
		selectedValues = preSelectedValues != null ? new LinkedHashSet<Object>(preSelectedValues) : new LinkedHashSet<Object>();
		final ArrayList valueList = CollectionUtils.createList((Iterable) values);

		final ListTableModel listModel = model = new ListTableModel<T>(valueList, "");
		@SuppressWarnings("serial") JTable table = new MyTable(listModel) {
			@Override public boolean isCellEditable(int row, int column) { return true; }
		};
		// A renderer is built only if none was set; it is then stored and reused by later calls.
		if (renderer == null) renderer = new CheckRendererComponent() {
			@Override protected boolean isSelected(Object value) { return selectedValues.contains(value); }
			@Override protected String getCellText(Object value) { return transformer != null && value != null ? (String) ((CollectionUtils.Transformer) transformer).transform(value) : super.getCellText(value); }
			@Override protected boolean isEnabled(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (enableProvider != null) return (Boolean) ((CollectionUtils.Transformer) enableProvider).transform(value);
				return true;  
			}
		};
		table.setDefaultRenderer(Object.class, renderer);

		table.setDefaultEditor(Object.class, new ToggleTableCellEditor() {
			@Override protected void editorToggled(JTable table, Object value, boolean isSelected, int row, int column) {
				if (selectedValues.contains(value) == false)
					selectedValues.add(value);
				else 
					selectedValues.remove(value);
				// Enforces maxValues by evicting the earliest-added values. With maxValues 1,
				// ticking A then B drops A, and A's row is repainted.
				while (selectedValues.size() > maxValues) {
					final Object v = selectedValues.iterator().next();
					selectedValues.remove(v);
					listModel.fireRowUpdated(valueList.indexOf(v));
				}
				listModel.fireRowUpdated(row);
				onEditorToggled();
			}
		});
		
		content.add(new JScrollPane(table), BorderLayout.CENTER);
		content.add(dialog.createOkCancelPanel(), BorderLayout.PAGE_END);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.getReturnCode() != 0)
			return null;
		// Filters the value list rather than the set, so the result follows the order of the
		// original values, not the order of ticking.
		ArrayList<T> list = (ArrayList<T>) CollectionUtils.createList(CollectionUtils.filter(valueList, new CollectionUtils.Filter<T>() { public boolean matches(T value) { return selectedValues.contains(value); }}));
		return list.toArray((T[])Array.newInstance(clazz, list.size()));
	}

	protected void onEditorToggled() {
	}
	public ValuesSelector setMaxValues(int maxValues) { this.maxValues = maxValues; return this; }
	

}
