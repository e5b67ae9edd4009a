/*
 * Text field holding a day-precision date, with a "..." button that opens a date picker. The
 * picked date is written back as text.
 */
package org.jallerex.utils.swing.cellEditors;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.jallerex.utils.swing.ButtonTextField;
import org.jallerex.utils.swing.date.DatePicker;
import org.jallerex.utils.text.Format;

public class DateTextField extends ButtonTextField {
	public DateTextField(Date date) {
		super(Format.formatDateDay(date), true);
		setButton(new JButton(new AbstractAction("...") {
			public void actionPerformed(ActionEvent e) {
				// The picker starts from the date parsed from the current text. A null result,
				// from a cancelled picker, leaves the text as it was.
				Date date = DatePicker.askForDate(getDate(), DateTextField.this);
				if (date != null) 
					setText(Format.formatDateDay(date));
			}
		}));
	}
	public Date getDate() { return Format.parseDateDay(getText()); }
}
