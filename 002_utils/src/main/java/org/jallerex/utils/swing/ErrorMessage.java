/*
 * Shows a modal error dialog holding the context line with the exception message, a "Details:"
 * label and a scrollable 400 by 200 pane with the stack trace.
 */
package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.jallerex.utils.lang.StringUtils;

public class ErrorMessage {

	public static void display(Frame frame, String context, Exception e) {
		JOptionPane.showMessageDialog(
				frame, new Object[] {
					context + "\n" + e.getMessage(),
					"Details:",
					createStackPane(e)},
				"Error", JOptionPane.ERROR_MESSAGE);
	}

	private static Component createStackPane(Exception e) {
		JTextPane pane = new JTextPane();
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setText(StringUtils.getStackTrace(e));
		// Moves the caret to the start so the pane opens at the top of the trace.
		pane.setCaretPosition(0);
		pane.setPreferredSize(new Dimension(400, 200));
		return new JScrollPane(pane);

	}
}
