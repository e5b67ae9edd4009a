/*
 * Panel for choosing a date. A header with previous and next month buttons, a month combo and a
 * year spinner sits above a DaysFrame that holds the selected date. The header controls push
 * changes into DaysFrame, and DaysFrame's "month" property change pushes its current calendar back
 * into the combo and spinner, keeping the two in step. askForDate wraps the panel in an OK/Cancel
 * dialog.
 */
package org.jallerex.utils.swing.date;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.swing.ArrowAction;
import org.jallerex.utils.swing.ArrowIcon;
import org.jallerex.utils.swing.LeftPanel;
import org.jallerex.utils.swing.MyComboBox;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MyFrame;
import org.jallerex.utils.swing.MySpinner;
import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.swing.PlainButton;
import org.jallerex.utils.swing.SimpleListCellRenderer;

public class DatePicker extends JPanel {
	private MyComboBox combo;
	private JSpinner spinner;
	private DaysFrame days;

	public DatePicker() {
		this(new Date());
	}

	public DatePicker(Date date) {
		if (date == null) date = new Date();
		setLayout(new BorderLayout());
		// Items are Integer month numbers built from Calendar.JANUARY, and the target array is
		// sized from the JANUARY and DECEMBER constants. The renderer below turns each number into
		// a month name.
		combo = new MyComboBox(ArrayUtils.asList(
				ArrayUtils.createIntegerSeries(Calendar.JANUARY, 1, 12)).toArray(
				new Integer[Calendar.DECEMBER - Calendar.JANUARY + 1]));
		combo.setPreferredSizeByContent(true);
		combo.setRenderer(new SimpleListCellRenderer() {
			@Override
			protected String getCellText(Object value) {
				// A cleared calendar with only the month set formats to that month's name in the
				// panel locale.
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(Calendar.MONTH, (Integer) value);
				return new SimpleDateFormat("MMMM", getLocale()).format(cal.getTime());
			}
		});
		combo.setMaximumRowCount(12);
		// Years are limited to 1900 through 3000. The initial 1900 is replaced when setDate runs
		// below.
		spinner = new MySpinner(new SpinnerNumberModel(1900, 1900, 3000, 1));
		// The "0" pattern drops grouping separators, so a year shows without a thousands
		// separator.
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "0"));
		spinner.setMaximumSize(spinner.getPreferredSize());
		add(new LeftPanel(new PlainButton(new ArrowAction(ArrowIcon.Type.LEFT) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// After stepping, the combo is set to whatever month DaysFrame now shows.
				days.moveMonth(-1);
				combo.setSelectedItem(days.getCurrentCalendar().get(Calendar.MONTH));
			}
		}), combo, new PlainButton(new ArrowAction(ArrowIcon.Type.RIGHT) {
			@Override
			public void actionPerformed(ActionEvent e) {
				days.moveMonth(1);
				combo.setSelectedItem(days.getCurrentCalendar().get(Calendar.MONTH));
			}
		}), spinner), BorderLayout.PAGE_START);
		add(days = new DaysFrame(), BorderLayout.CENTER);
		// Keeps the header in step when DaysFrame changes month by itself.
		days.addPropertyChangeListener("month", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setCalendar(days.getCurrentCalendar());
			}
		});
		// Runs before the combo and spinner listeners are attached, so filling them with the
		// initial date does not feed back into DaysFrame.
		setDate(date);
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Integer item = (Integer) ((JComboBox) e.getSource()).getSelectedItem();
				// A null selection is ignored.
				if (item != null) days.setMonth(item);
			}
		});
		spinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Any spinner change, including one made by setCalendar, sets the year in
				// DaysFrame.
				days.setYear((Integer) spinner.getValue());
			}
		});
		// Queued so the focus request runs after construction, letting keyboard input start in the
		// day grid.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				days.requestFocusInWindow();
			}
		});
	}

	/**
	 * Once the header listeners are registered, these updates also reach DaysFrame through them.
	 */
	private void setCalendar(Calendar cal) {
		spinner.setValue(cal.get(Calendar.YEAR));
		combo.setSelectedItem(cal.get(Calendar.MONTH));
	}

	public void setDate(Date date) {
		days.setDate(date);
		// The header is read back from DaysFrame rather than from date, so it matches whatever
		// DaysFrame actually accepted.
		setCalendar(days.getCurrentCalendar());
	}

	public Date getDate() {
		// Returns whatever DaysFrame holds as the selected date.
		return days.getDate();
	}

	/**
	 * Standalone demo window showing a picker set to today.
	 */
	public static void main(String[] args) {
		MySwingUtils.initLookAndFeel();
		MyFrame frame = new MyFrame();
		frame.add(new DatePicker());
		frame.makeMainWindow();
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Returns null on Cancel. A null date starts the picker at today.
	 */
	public static Date askForDate(Date date, Component comp) {
		DatePicker picker = new DatePicker(date);
		if (MyDialog.launchOkCancelDialog(comp, "Date", picker)) {
			return picker.getDate();
		}
		return null;
	}
}
