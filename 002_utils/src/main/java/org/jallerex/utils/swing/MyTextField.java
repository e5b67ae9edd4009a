/*
 * Plain JTextField, created either empty or with the given text.
 */
package org.jallerex.utils.swing;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class MyTextField extends JTextField {

	public MyTextField() {
	}

	public MyTextField(String text) {
		super(text);
	}
}
