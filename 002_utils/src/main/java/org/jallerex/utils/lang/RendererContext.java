package org.jallerex.utils.lang;

import javax.swing.JList;

/**
 * Where a list cell is being rendered; handed to ContextIconProvider.getIcon.
 */
public class RendererContext {
	public final JList list;
	public final int index;
	public final boolean selected;
	public final boolean focused;

	public RendererContext(JList list, int index, boolean selected, boolean focused) {
		this.list = list;
		this.index = index;
		this.selected = selected;
		this.focused = focused;
	}
}
