package org.jallerex.utils.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jallerex.utils.lang.IconProvider;
import org.jallerex.utils.lang.TitleProvider;

/**
 * Tree renderer that shows a TitleProvider's title and an IconProvider's icon; other values keep
 * the default text and icons.
 */
public class SimpleTreeCellRenderer extends DefaultTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof TitleProvider) setText(((TitleProvider) value).getTitle(getLocale()));
		if (value instanceof IconProvider) {
			Icon icon = ((IconProvider) value).getIcon();
			if (icon != null) setIcon(icon);
		}
		return this;
	}
}
