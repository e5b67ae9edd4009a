package org.jallerex.utils.swing.cellEditors;

import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.TitleProvider;

/**
 * Shows a value without a title in sentence case, so an enum constant DARK_GREY reads "Dark grey".
 */
public class EnumStyleRenderer extends RendererBase {
	public EnumStyleRenderer(boolean inherited) {
		super(inherited);
	}

	@Override
	protected String getCellText(Object value) {
		if (value instanceof TitleProvider) return super.getCellText(value);
		return StringUtils.convertToSentenceCase(value.toString().replace('_', ' '));
	}
}
