package org.jallerex.utils.misc.textEditor;

/**
 * Font style of a run of text.
 */
public enum AttributeFlag {
	bold, italic, underline
}
