/*
 * Combo box listing AUTO followed by every font family available in the local graphics
 * environment. AUTO is shown as the name of a replaceable auto font.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.JLabel;

import org.jallerex.utils.lang.FontFamily;
import org.jallerex.utils.swing.MyComboBox;
import org.jallerex.utils.swing.SimpleListCellRenderer;

@SuppressWarnings("serial")
public class FontCombo extends MyComboBox {
	private FontFamily autoFont;
	private static Object[] createValueList() {
		final ArrayList values = new ArrayList();
		values.add(REManager.AUTO);
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
			values.add(new FontFamily(family));
		return values.toArray(new Object[values.size()]);
	}
	
	public FontCombo(FontFamily autoFont) {
		super(createValueList());
		Dimension size = getMinimumSize();
		// The preferred width is that of a label of eleven W characters, with the minimum height,
		// so very long family names do not widen the box.
		setPreferredSize(new Dimension(new JLabel("WWWWWWWWWWW").getPreferredSize().width, size.height));
		this.autoFont = autoFont;
		setRenderer(new SimpleListCellRenderer() {
			@Override protected String getCellText(Object value) {
				// Reads the field when each cell is rendered, so a later setAutoFont changes the
				// AUTO text the next time the list is painted.
				if (value == REManager.AUTO) return FontCombo.this.autoFont.toString();
				return super.getCellText(value);
			}
		});
	}

	public void setAutoFont(FontFamily autoFont) { this.autoFont = autoFont; }
	
	@Override public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
	}
}
