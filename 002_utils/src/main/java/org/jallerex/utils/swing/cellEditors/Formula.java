package org.jallerex.utils.swing.cellEditors;

/**
 * A cell value computed from a text; editors edit that text, the unexpanded value.
 */
public interface Formula {
	Object getUnexpandedValue();
}
