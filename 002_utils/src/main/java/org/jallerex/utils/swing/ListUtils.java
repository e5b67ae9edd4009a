/*
 * Turns a JList into a checklist whose checked values are the members of a Set. ListCheckRenderer
 * draws each row's check from that set. A left-button press within 16 pixels of the left edge adds
 * or removes the row's value, refreshes the row when the model is a SimpleListModel, consumes the
 * event and runs the optional action.
 */
package org.jallerex.utils.swing;

import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class ListUtils {
	
	public static class ListCheckRenderer extends CheckRendererComponent {
		private Set<?> selected;

		public ListCheckRenderer(Set<?> selected){
			this.selected = selected;
		}

		@Override
		protected boolean isSelected(Object value) {
			return selected.contains(value);
		}

		@Override
		protected String getCellText(Object value) {
			return String.valueOf(value);
		}
	}	
	public static <T> void installToggleEditor(final JList list, final Set<T> selected) {
		installToggleEditor(list, selected, null, null);
	}

	public static <T> void installToggleEditor(final JList list, final Set<T> selected, final Runnable action) {
		installToggleEditor(list, selected, action, null);
	}

	public static <T> void installToggleEditor(final JList list, final Set<T> selected, ListCellRenderer renderer) {
		installToggleEditor(list, selected, null, renderer);
	}
	/**
	 * Without a given renderer, a ListCheckRenderer over the same set is installed, so each toggle
	 * shows up in the drawing.
	 */
	public static <T> void installToggleEditor(final JList list, final Set<T> selected, final Runnable action, ListCellRenderer renderer) {
		if(renderer == null){
			renderer = new ListCheckRenderer(selected);
		}			
		list.setCellRenderer(renderer);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only presses in the check column toggle; other presses are left alone.
				if (e.getX() < 16 && e.getButton() == MouseEvent.BUTTON1) {
					int index = list.locationToIndex(e.getPoint());
					ListModel model = list.getModel();
					// locationToIndex returns -1 on an empty list, and this check rejects that
					// index.
					if (index >= 0 && index < model.getSize()) {
						T value = (T) model.getElementAt(index);
						if (selected.contains(value)) {
							selected.remove(value);
						} else {
							selected.add(value);
						}
						if(model instanceof SimpleListModel) {
							((SimpleListModel) model).fireItemChanged(index);
						}
						
						e.consume();
						if(action != null) action.run();
					}
				}
			}
		});
	}
}
