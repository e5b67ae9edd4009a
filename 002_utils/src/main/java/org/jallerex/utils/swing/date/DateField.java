/*
 * Text field with a "..." button for entering dates. Typed text is parsed against a few day-month
 * patterns. The button or the Enter key opens a picker dialog seeded from the parsed text, and the
 * picker's result is written back. Text is shown in the "d. MMMM yyyy" form after a focus loss or
 * a dialog pick.
 */
package org.jallerex.utils.swing.date;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.jallerex.utils.swing.ButtonTextField;
import org.jallerex.utils.swing.MyDialog;

public class DateField extends ButtonTextField {
	private boolean dateOnly = true;

	public DateField() {
		setOpaque(true);
		setButton(new JButton(new AbstractAction("...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPicker();
			}
		}));
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Empty text stays empty. Otherwise the text is rewritten in the display format,
				// and text that fails to parse becomes today's date because updateText replaces
				// null with the current date.
				if (getText().length() > 0) updateText(getDate());
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					showPicker();
				}
			}
		});
	}

	public Date getDate() {
		// Patterns are tried in order. Only the first one with a year can match full numeric
		// input, and the last accepts the field's own display format.
		return getDateFromText("d.M. yyyy", "d.M.", "d. MMMM yyyy");
	}

	private Date getDateFromText(String... formats) {
		String text = getText();
		for (String pattern : formats) {
			try {
				// A fresh parser is made for each pattern with the default locale, so month names
				// for the third pattern must be in that locale's language.
				SimpleDateFormat parser = new SimpleDateFormat(pattern);
				parser.parse(text);
				Calendar current = Calendar.getInstance();
				Calendar cal = parser.getCalendar();
				// The year is taken from today only when the parser's calendar reports it unset.
				if (!cal.isSet(Calendar.YEAR)) {
					cal.set(Calendar.YEAR, current.get(Calendar.YEAR));
				}
				// Returns on the first pattern that parses. A ParseException moves on to the next
				// pattern, and null comes back if none fits.
				return cal.getTime();
			} catch (ParseException e) {
				// not this format, try the next one
			}
		}
		return null;
	}

	protected void showPicker() {
		// getDate may return null, in which case DatePicker starts at today.
		DatePicker picker = new DatePicker(getDate());
		if (MyDialog.launchOkCancelDialog(this, "Pick Date", picker)) {
			updateText(picker.getDate());
		}
	}

	private void updateText(Date date) {
		if (date == null) {
			// Null becomes the current date, so setDate(null) shows today rather than clearing the
			// field.
			date = new Date();
		}
		setText(new SimpleDateFormat(getFormat()).format(date));
	}

	private String getFormat() {
		return "d. MMMM yyyy";
	}

	public void setDate(Date date) {
		updateText(date);
	}

}
