package org.jallerex.utils.swing.date;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Month view: a row of weekday names over the days of the month in weeks, the chosen day marked.
 * A click or the arrow keys choose a day, Page Up and Page Down move by a month. A change of month
 * or year fires the property "month".
 */
public class DaysFrame extends JPanel {
	private final Calendar cal = Calendar.getInstance();

	public DaysFrame() {
		setFocusable(true);
		setBackground(UIManager.getColor("List.background"));
		setPreferredSize(new Dimension(7 * 30, 7 * 20));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				int day = getDayAt(e.getPoint());
				if (day > 0) change(Calendar.DAY_OF_MONTH, day - cal.get(Calendar.DAY_OF_MONTH));
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT: change(Calendar.DAY_OF_MONTH, -1); break;
				case KeyEvent.VK_RIGHT: change(Calendar.DAY_OF_MONTH, 1); break;
				case KeyEvent.VK_UP: change(Calendar.DAY_OF_MONTH, -7); break;
				case KeyEvent.VK_DOWN: change(Calendar.DAY_OF_MONTH, 7); break;
				case KeyEvent.VK_PAGE_UP: moveMonth(-1); break;
				case KeyEvent.VK_PAGE_DOWN: moveMonth(1); break;
				default: return;
				}
				e.consume();
			}
		});
	}

	/** Months since year 0, to tell whether the shown month changed. */
	private int getMonthIndex() {
		return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
	}

	private void change(int field, int amount) {
		int old = getMonthIndex();
		cal.add(field, amount);
		repaint();
		firePropertyChange("month", old, getMonthIndex());
	}

	/** Sets the month or year, keeping the day where the new month has it, else its last day. */
	private void set(int field, int value) {
		int old = getMonthIndex();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(field, value);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		repaint();
		firePropertyChange("month", old, getMonthIndex());
	}

	public void moveMonth(int months) {
		change(Calendar.MONTH, months);
	}

	public void setMonth(int month) {
		set(Calendar.MONTH, month);
	}

	public void setYear(int year) {
		set(Calendar.YEAR, year);
	}

	public void setDate(Date date) {
		int old = getMonthIndex();
		cal.setTime(date);
		repaint();
		firePropertyChange("month", old, getMonthIndex());
	}

	public Date getDate() {
		return cal.getTime();
	}

	/** A copy of the chosen date. */
	public Calendar getCurrentCalendar() {
		return (Calendar) cal.clone();
	}

	/** Column of the first day of the month, 0 being the locale's first day of the week. */
	private int getFirstColumn() {
		Calendar first = (Calendar) cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return (first.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
	}

	/** The day under p, or 0 outside the days. */
	private int getDayAt(Point p) {
		int col = p.x * 7 / Math.max(getWidth(), 1), row = p.y * 7 / Math.max(getHeight(), 1);
		int day = (row - 1) * 7 + col - getFirstColumn() + 1;
		return row >= 1 && day >= 1 && day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth() / 7, h = getHeight() / 7;
		FontMetrics fm = g.getFontMetrics();
		int base = (h + fm.getAscent() - fm.getDescent()) / 2;
		String[] names = new DateFormatSymbols(getLocale()).getShortWeekdays();
		g.setColor(UIManager.getColor("Label.disabledForeground"));
		for (int i = 0; i < 7; i++) {
			String name = names[(cal.getFirstDayOfWeek() - 1 + i) % 7 + 1];
			g.drawString(name, i * w + (w - fm.stringWidth(name)) / 2, base);
		}
		int first = getFirstColumn(), chosen = cal.get(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			int x = (first + day - 1) % 7 * w, y = ((first + day - 1) / 7 + 1) * h;
			if (day == chosen) {
				g.setColor(UIManager.getColor("List.selectionBackground"));
				g.fillRect(x, y, w, h);
				g.setColor(UIManager.getColor("List.selectionForeground"));
			}
			else g.setColor(getForeground());
			String text = String.valueOf(day);
			g.drawString(text, x + (w - fm.stringWidth(text)) / 2, y + base);
		}
	}
}
