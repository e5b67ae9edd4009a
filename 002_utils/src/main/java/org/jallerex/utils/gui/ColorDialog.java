package org.jallerex.utils.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

public class ColorDialog {
	/**
	 * Modal colour chooser over comp starting at initial; returns null when cancelled.
	 */
	public static Color showDialog(Component comp, Color initial) {
		return JColorChooser.showDialog(comp, "Color", initial);
	}
}
