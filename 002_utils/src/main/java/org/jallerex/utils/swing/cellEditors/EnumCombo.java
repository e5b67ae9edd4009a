package org.jallerex.utils.swing.cellEditors;

import org.jallerex.utils.swing.MyComboBox;

/**
 * Combo box of the constants of an enum, the default one selected. Constants that are
 * TitleProviders show their titles.
 */
@SuppressWarnings("serial")
public class EnumCombo<E extends Enum<E>> extends MyComboBox {
	public EnumCombo(Class<E> type, E defaultValue) {
		super(type.getEnumConstants());
		setSelectedItem(defaultValue);
	}
}
