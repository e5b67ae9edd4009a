package org.jallerex.utils.lang;

import javax.swing.Icon;

/**
 * An object whose icon depends on where it is shown, e.g. a RendererContext.
 */
public interface ContextIconProvider {
	Icon getIcon(Object context);
}
