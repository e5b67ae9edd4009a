/*
 * JLabel showing the given text, with nothing else added.
 */
package org.jallerex.utils.swing;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class MyLabel extends JLabel {

	public MyLabel(String text) {
		super(text);
	}
}
