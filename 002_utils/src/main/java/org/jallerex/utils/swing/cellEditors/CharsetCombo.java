/*
 * Combo box listing an AUTO entry first, then every charset from Charset.availableCharsets.
 * Charsets show their display name, followed by the name from toString in parentheses when the two
 * differ.
 */
package org.jallerex.utils.swing.cellEditors;

import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.jallerex.utils.swing.SimpleListCellRenderer;

public class CharsetCombo extends JComboBox {
	private static Object[] createValueList() {
		final ArrayList values = new ArrayList();
		values.add(REManager.AUTO);
		for (Charset c : Charset.availableCharsets().values())
			values.add(c);
		return values.toArray(new Object[values.size()]);
	}
	
	public CharsetCombo() {
		super(createValueList());
		setMaximumRowCount(20);
		setRenderer(new SimpleListCellRenderer() {
			@Override protected String getCellText(Object value) {
				if (value instanceof Charset)
					return getCharsetDisplayName((Charset) value);
				return super.getCellText(value);
			}
			private String getCharsetDisplayName(Charset charset) {
				String value = charset.toString();
				String displayName = charset.displayName();
				// A charset whose display name equals its name shows just that name; otherwise the
				// result reads "display (name)".
				return displayName + (value.equals(displayName) ? "" : " (" + value + ")");
			}
		});
	}
}
