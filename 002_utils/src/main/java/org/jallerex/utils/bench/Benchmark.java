package org.jallerex.utils.bench;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.Statistics;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.XmlWriter;

/**
 * Единичный бенчмарк.
 *
 */
abstract public class Benchmark {

	/**
	 * Запускает бенчмарк. Вполнение должно быть определенное число раз.
	 * @param repeats число повторений
	 */
	protected abstract void runOne(int repeats);
	
	/**
	 * Постобработка (например, вывод результата).
	 */
	protected void postProcess() {
	}

	/**
	 * Возвращает число запусков бенчмарка с целью уменьшения влияния
	 * утечек памяти.
	 * @return число запусков
	 */
	public int getOuterRepeats() {
		// A runner makes this many fresh instances, one run each.
		return 10;
	}

	/**
	 * Возвращает число внутренних повторений бенчмарка.
	 * 
	 * @return число внутренних повторений
	 */
	public int getInnerRepeats() {
		// This is how many iterations runOne does in the timed pass. The runner divides by it to
		// get time per iteration.
		return 1000;
	}
	
	/**
	 * Условное значение MIPS (в Hz).
	 */
	public static long MIPS = 1670000000L;

	/**
	 * Запускает бенчмарк.
	 * @return длительность (с указанной точностью) в ms
	 */
	public long run() {
		preProcess();
		// Two untimed iterations run before the timer starts, as a warm-up.
		runOne(2);
		long start = System.currentTimeMillis();
		runOne(getInnerRepeats());
		long now = System.currentTimeMillis();
		postProcess();
		// The result is the total in milliseconds for all inner repeats, not per iteration.
		return now - start;
	}

	/**
	 * Предобработка: инициализация переменных и пр.
	 */
	protected void preProcess() {
	}

	/**
	 * Форматирует результат в HTML.
	 * @param writer writer
	 * @param clazz класс бенчмарка
	 * @param stat статистика
	 */
	public static void formatHtml(XmlWriter writer, Class clazz, Statistics stat) {
		// Samples are picoseconds per iteration. The error column shows twice the standard
		// deviation against the mean, e.g. 50 over 1000 gives 5.0%. The duration > 0 guard avoids
		// dividing by zero.
		long duration = MathUtils.lround(stat.mean());
		long conf = MathUtils.lround(stat.stdDeviation() * 2);
		long min = MathUtils.lround(stat.getMin());
		long max = MathUtils.lround(stat.getMax());
		long base = Format.getBase(duration);
		writer.writeStartElement("tr");
		writer.writeElement("td", StringUtils.removeTail(ClassUtils.getShortClassName(clazz), "Benchmark"));
		writer.writeElement("td", "align", "right", Format.formatPicos(duration, base) + "s");
		writer.writeElement("td", "align", "right", duration > 0 ? (new DecimalFormat("0.0")).format(100.0 * conf / duration) + "%" : "-");
		writer.writeElement("td", "align", "right", Format.formatPicos(min, base)+"s");
		writer.writeElement("td", "align", "right", Format.formatPicos(max, base)+"s");
		// Operations per second equal 1e12 divided by the mean in picoseconds, e.g. 2000 ps gives
		// 500,000,000. Cycles are 2000e-12 times 1.67e9, which rounds to 3.
		writer.writeElement("td", "align", "right", Format.formatNum(MathUtils.lround(1000000000000.0 / stat.mean()))+"ps");
		writer.writeElement("td", "align", "right", Format.formatNum(MathUtils.round(stat.mean()/1000000000000.0 * MIPS)));
		writer.writeEndElement("tr");
	}

	/**
	 * Форматирует результат в XML.
	 * @param clazz класс бенчмарка
	 * @param stat статистика
	 * @param mainDir базовая папка
	 */
	public static void formatXml(Class clazz, Statistics stat, File mainDir) throws IOException {
		// The result file is the class file path with an .xml extension. The runner reuses it as a
		// cached result.
		String fileName = mainDir + "/" + PathUtils.changeExtension(ClassUtils.getClassFileName(clazz), "xml");
		stat.toXml(fileName);
	}
}
