package org.jallerex.utils.swing;

import java.util.List;
import java.util.Objects;

/**
 * ListListModel with a selected item, for combo boxes. A new selection fires a change of index -1,
 * as JComboBox expects.
 */
public class ListComboModel<T> extends ListListModel<T> {
	private Object selected;

	public ListComboModel(List<? extends T> list) {
		super(list);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		if (Objects.equals(selected, anItem)) return;
		selected = anItem;
		fireItemsChanged(-1, -1);
	}

	@Override
	public T getSelectedItem() {
		return (T) selected;
	}
}
