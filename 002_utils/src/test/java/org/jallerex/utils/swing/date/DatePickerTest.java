/*
 * Tests the date picker dialog and DateField. The dialog tests script the dialog through
 * whenShown: they find the DaysFrame and the year JSpinner, act on them and end the dialog, while
 * askForDate blocks and then returns the chosen Date, or null on cancel. The DateField test checks
 * how a short date is read and where the field's button is laid out.
 */
package org.jallerex.utils.swing.date;

import static org.jallerex.utils.swing.GuiTestUtils.find;
import static org.jallerex.utils.swing.GuiTestUtils.rethrow;
import static org.jallerex.utils.swing.GuiTestUtils.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JSpinner;

import org.jallerex.utils.swing.MyDialog;
import org.junit.jupiter.api.Test;

class DatePickerTest {

	@Test
	void askForDateReturnsTheDayChosenWithKeysAndTheYearSpinner() throws Throwable {
		Throwable[] error = whenShown(d -> {
			DaysFrame days = find(d, DaysFrame.class);
			// Right from 31 January moves into February; the spinner's up arrow adds a year.
			days.dispatchEvent(new KeyEvent(days, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
			JSpinner spinner = find(d, JSpinner.class);
			// The spinner starts at the year of the date passed in, 2024.
			assertEquals(2024, spinner.getValue());
			// Right from 31 January 2024 gives 1 February, and the next spinner value is 2025, so
			// the expected result is 1 February 2025.
			spinner.setValue(spinner.getNextValue());
			d.getRootPane().getDefaultButton().doClick();
		});
		Date date = DatePicker.askForDate(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime(), null);
		rethrow(error);
		Calendar picked = Calendar.getInstance();
		picked.setTime(date);
		assertEquals(2025, picked.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, picked.get(Calendar.MONTH));
		assertEquals(1, picked.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	void cancelGivesNullAndAMonthChangeKeepsTheDayInTheShorterMonth() throws Throwable {
		Throwable[] error = whenShown(d -> {
			DaysFrame days = find(d, DaysFrame.class);
			days.setMonth(Calendar.FEBRUARY);
			// 2024 is a leap year, so day 31 moved into February is clamped to the 29th.
			assertEquals(29, days.getCurrentCalendar().get(Calendar.DAY_OF_MONTH));
			d.endDialog(MyDialog.CANCEL);
		});
		assertNull(DatePicker.askForDate(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime(), null));
		rethrow(error);
	}

	@Test
	void dateFieldReadsADayWithoutYearAsThisYearsAndKeepsItsButtonAtTheRightEdge() {
		DateField field = new DateField();
		// 5.3. is read as day 5 of month 3, and the missing year is taken from today.
		field.setText("5.3.");
		Calendar read = Calendar.getInstance();
		read.setTime(field.getDate());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), read.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, read.get(Calendar.MONTH));
		assertEquals(5, read.get(Calendar.DAY_OF_MONTH));

		field.setSize(200, 24);
		field.doLayout();
		JButton button = find(field, JButton.class);
		// The button's right edge sits just inside the border, and the field's right inset is at
		// least the button width, so text is not drawn under it.
		assertEquals(200 - field.getBorder().getBorderInsets(field).right, button.getX() + button.getWidth());
		assertTrue(field.getInsets().right >= button.getWidth());
	}
}
