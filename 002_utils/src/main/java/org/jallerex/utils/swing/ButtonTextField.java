/*
 * Text field whose optional button is placed by hand inside its right edge. getInsets widens the
 * right inset by the button's preferred width so the text stops before it, while doLayout uses the
 * plain insets to put the button in that space.
 */
package org.jallerex.utils.swing;

import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Text field with a small button inside its right edge. The text stops short of the button.
 */
public class ButtonTextField extends JTextField {
	private JButton button;

	public ButtonTextField() {
		this("", true);
	}

	public ButtonTextField(String text, boolean editable) {
		super(text);
		setEditable(editable);
		// With no layout manager, only doLayout places the button.
		setLayout(null);
	}

	public void setButton(JButton button) {
		if (this.button != null) remove(this.button);
		this.button = button;
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setFocusable(false);
		button.setCursor(Cursor.getDefaultCursor());
		add(button);
		revalidate();
	}

	@Override
	public Insets getInsets() {
		// The width is added to a copy, leaving the object returned by super as it was.
		Insets insets = (Insets) super.getInsets().clone();
		if (button != null) insets.right += button.getPreferredSize().width;
		return insets;
	}

	@Override
	public void doLayout() {
		if (button == null) return;
		// The plain insets put the button's right edge against the border rather than left of the
		// space it reserves.
		Insets insets = super.getInsets();
		int width = button.getPreferredSize().width;
		button.setBounds(getWidth() - insets.right - width, insets.top, width, getHeight() - insets.top - insets.bottom);
	}
}
