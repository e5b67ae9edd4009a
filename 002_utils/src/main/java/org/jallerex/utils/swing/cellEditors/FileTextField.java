/*
 * Text field for a file path, with a "..." button that opens a file chooser at the typed path.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.jallerex.utils.swing.ButtonTextField;

@SuppressWarnings("serial") public class FileTextField extends ButtonTextField {
	
	public FileTextField() {
		setButton(new JButton(new AbstractAction("...") {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setSelectedFile(new File(getText()));
				// The text changes only when the user approves the chooser.
				if (chooser.showDialog(FileTextField.this, "Select") == JFileChooser.APPROVE_OPTION)
					setText(chooser.getSelectedFile().toString());
			}
		}));
	}
}
