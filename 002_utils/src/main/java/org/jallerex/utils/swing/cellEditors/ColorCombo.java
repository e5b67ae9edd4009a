/*
 * Combo box offering AUTO, CUSTOM and the standard colours, each colour wrapped in a
 * ColorDecorator. This lets it show sentence-case names and compare by colour. The renderer gives
 * AUTO and CUSTOM the swatches of the two colours passed in at construction. Selecting a Color
 * that has no matching entry falls back to CUSTOM.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jallerex.utils.colors.ColorManager;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.TitleProvider;
import org.jallerex.utils.swing.SimpleListCellRenderer;

public class ColorCombo extends JComboBox {
	@AllArgsConstructor
	public static class ColorDecorator implements TitleProvider {
		@Getter private Color color;
		@Override public String toString() { return StringUtils.convertToSentenceCase(ColorManager.toString(color)); }
		public String getTitle(Locale locale) { return StringUtils.convertToSentenceCase(ColorManager.toString(color, locale)); }
		@Override public boolean equals(Object obj) {
			if (obj instanceof ColorDecorator && color.equals(((ColorDecorator) obj).getColor()))
				return true;
			return false;
		}
	}
	private static Object[] createValueList() {
		final ArrayList values = new ArrayList();
		values.add(REManager.AUTO);
		values.add(REManager.CUSTOM);
		for (Color color : ColorManager.getStandardColors())
			values.add(new ColorDecorator(color));
		return values.toArray(new Object[values.size()]);
	}
	
	public ColorCombo(final Color autoColor, final Color customColor) {
		super(createValueList());
		setRenderer(new SimpleListCellRenderer() {
			@Override protected Icon getCellIcon(Object value) {
				if (value == REManager.AUTO) return ColorCellRenderer.getColorIcon(autoColor);
				if (value == REManager.CUSTOM) return ColorCellRenderer.getColorIcon(customColor);
				if (value instanceof ColorDecorator) return ColorCellRenderer.getColorIcon(((ColorDecorator) value).getColor());
				return null;
			}
		});
	}

	/**
	 * Wraps a raw Color so it can be compared with the decorated entries.
	 */
	@Override public void setSelectedItem(Object anObject) {
		if (anObject instanceof Color) 
			anObject = new ColorDecorator((Color) anObject);
		selectObject(anObject);
	}
	
	/**
	 * Each model entry is compared with equals. If none matches, CUSTOM is selected, so a colour
	 * outside the standard list shows as custom rather than leaving the selection unchanged.
	 */
	private void selectObject(Object anObject) {
		final ComboBoxModel model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (model.getElementAt(i).equals(anObject)) {
				super.setSelectedItem(anObject);
				return;
			}
		}
		super.setSelectedItem(REManager.CUSTOM);
	}
}
