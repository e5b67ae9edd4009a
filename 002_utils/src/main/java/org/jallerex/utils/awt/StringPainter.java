package org.jallerex.utils.awt;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jallerex.utils.geom.geom2d.Line;
import org.jallerex.utils.geom.geom2d.Point;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.geom.geom2d.Size;
import org.jallerex.utils.lang.DoubleRange;

/**
 * Выводит строки, попутно корректируя некоторые проблемы
 * с выводом курсивного "z" и прямой "2" в шрифте Times New Roman
 * в определенных диапазонах размеров.
 *
 */
public class StringPainter {
	private static final String TIMES_NEW_ROMAN = "Times New Roman";
	private static final String TIMES_NEW_ROMAN_ITALIC = "Times New Roman Italic";

	/** корректировать прямую 2 ли */
	public final static boolean CORRECT_2 = true;
	/** диапазон для корректировки */
	private final static DoubleRange RANGE_2 = new DoubleRange(13.5, 17.5);
	
	/** корректировать курсивную z ли */
	public final static boolean CORRECT_Z = true;
	/** диапазон для корректировки */
	private final static DoubleRange RANGE_Z = new DoubleRange(0, 26.5);
	
	/** диапазон для включения корректировки */
	private static final DoubleRange RANGE_ALL = DoubleRange.union(RANGE_2, RANGE_Z);

	/** для отладки цвета */
	public final static boolean DEBUG_COLOR = false;
	/** для отладки сдвига */
	public final static boolean DEBUG_SHIFT = false;
	
	/** графический буфер */
	private Graphics2D g;

	/**
	 * Инициализирует по графическому буферу рисования.
	 * @param g графический буфер рисования 
	 */
	public StringPainter(Graphics2D g) {
		// Corrections draw on this same buffer with its current font and hints, so they land on
		// the text just drawn.
		this.g = g;
	}
	
	/**
	 * Выводит строку, попутно корректируя некоторые проблемы
	 * с выводом курсивного "z" и прямой "2" в шрифте Times New Roman.
	 * Коррекция выполняется только при включенном сглаживании
	 * и выключенных дробных метриках.
	 * 
	 * @param str строка
	 * @param x координата x
	 * @param y координата y
	 */
	public void drawString(String str, double x, double y) {
		// The text is drawn first. The correction strokes are drawn over it afterwards, so this
		// order must stay.
		g.drawString(str, (float)x, (float)y);
		// Correction runs only with text or general antialiasing on and fractional metrics off. A
		// null hint fails these equals checks, so nothing is corrected.
		if (isTextAntialiasingOn() && RenderingHints.VALUE_FRACTIONALMETRICS_OFF.equals(g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS)))
			new Corrector(str, x, y).maybeCorrect();
	}

	/**
	 * Включено ли сглаживание текста.
	 * @return <code>true</code>, если сглаживание текста включено
	 */
	private boolean isTextAntialiasingOn() {
		if (RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING)) ||
		   RenderingHints.VALUE_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING)))
			return true;
		return false;
	}

	/**
	 * Корректор. Рисует черту поверх заданных букв строки.
	 *
	 */
	private class Corrector {
		/** строка */
		private String text;
		/** координата х */
		private double x;
		/** координата у */
		private double y;
		/** параметры шрифта */
		private FontMetrics fontMetrics;
		/** шрифт */
		private Font font;
		
		/**
		 * Инициализирует корректор. 
		 * @param str строка
		 * @param x координата х
		 * @param y координата у
		 */
		public Corrector(String str, double x, double y) {
			// A new corrector is made for each call, so its lazily cached font and metrics always
			// match the buffer at that call.
			text = str;
			this.x = x;
			this.y = y;
		}

		/**
		 * Возвращает шрифт. Получает ленивым образом.
		 * @return шрифт
		 */
		private Font getFont() {
			if (font == null)
				font = g.getFont();
			return font;
		}

		/**
		 * Возвращает параметры шрифта. Создает ленивым образом.
		 * @return параметры шрифта
		 */
		private FontMetrics getFontMetric() {
			if (fontMetrics == null)
				fontMetrics = g.getFontMetrics(getFont());
			return fontMetrics;
		}

		/**
		 * Коррегирует при необходимости
		 */
		public void maybeCorrect() {
			// This call also fills the cached font. The later checks read the field "font"
			// directly and rely on it being set here.
			float fontSize = getFont().getSize2D();
			// This exits early for sizes outside both ranges, before any font name checks are
			// done.
			if (!RANGE_ALL.contains(fontSize))
				return;

			// Size 20 is in RANGE_Z but outside RANGE_2, so only the italic z fix can apply at
			// that size.
			if (CORRECT_Z && RANGE_Z.contains(fontSize))
				if (isTimesItalic()) {
					maybeCorrect('z', new Size(0.05, 0.76), new Size(0.95, 0.42));
					// The same stroke is drawn over the z with caron.
					maybeCorrect('\u017e', new Size(0.05, 0.76), new Size(0.95, 0.42));
				}
			if (CORRECT_2 && RANGE_2.contains(fontSize))
				if (font.getStyle() == Font.PLAIN && font.getName().compareToIgnoreCase(TIMES_NEW_ROMAN) == 0)
					maybeCorrect('2', new Size(0.2, 0.76), new Size(0.65, 0.53));
		}

		/**
		 * Является ли шрифт Times New Roman курсивным.
		 * @return <code>true</code>, если шрифт Times New Roman курсивный
		 */
		private boolean isTimesItalic() {
			// This accepts either the italic style of "Times New Roman" or a plain font named
			// "Times New Roman Italic". Names are compared ignoring case.
			if (font.getStyle() == Font.ITALIC && font.getName().compareToIgnoreCase(TIMES_NEW_ROMAN) == 0)
				return true;
			if (font.getStyle() == Font.PLAIN && font.getName().compareToIgnoreCase(TIMES_NEW_ROMAN_ITALIC) == 0)
				return true;
			return false;
		}

		/**
		 * Коррегирует при необходимости. Рисует черту по заданному символу.
		 * @param cc символ
		 * @param start точка начала черты
		 * @param end точка конца черты
		 */
		private void maybeCorrect(char cc, Size start, Size end) {
			// Every occurrence of the character gets its own stroke. If there is none, nothing is
			// drawn.
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == cc) {
					Rectangle rect = getCharRect(i).offset(new Point(x, y));
					Stroke oldStroke = g.getStroke();
					// The stroke width is 1/32 of the font size, e.g. 16 pt gives 0.5. The
					// previous stroke is restored afterwards.
					g.setStroke(new BasicStroke(getFont().getSize2D() / 32));
					g.draw(new Line(rect.getPoint(start), rect.getPoint(end)).toAwt());
					g.setStroke(oldStroke);
				}
			}
		}

		/**
		 * Возвращает прямоугольник (в координатах строки) для заданной буквы.
		 * @param i номер буквы
		 * @return прямоугольник 
		 */
		private Rectangle getCharRect(int i) {
			// The left edge is the advance of the text before the character. The vertical extent
			// comes from the character's own bounds, which are relative to the baseline. At 232
			// the rectangle is shifted to the drawing position.
			Rectangle2D b1 = getFontMetric().getStringBounds(text, 0, i, g);
			Rectangle2D b2 = getFontMetric().getStringBounds(text, i, i + 1, g);
			double left = b1.getX() + b1.getWidth();
			Rectangle rectangle = new Rectangle(left, b2.getY(), b2.getWidth(), b2.getHeight());
			return rectangle;
		}
	}
}
