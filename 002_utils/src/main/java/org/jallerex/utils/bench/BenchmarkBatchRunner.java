package org.jallerex.utils.bench;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.jallerex.utils.io.DirectoryFilter;
import org.jallerex.utils.io.FileFilter;
import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.lang.Statistics;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.misc.cmdLine.CmdLineProcessor;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.XmlWriter;

/**
 * Прогоняет и протоколирует серию бенчмарков.
 * Запускает все класс-наследники {@link Benchmark} в указанном пакете.
 * Ранее сохраненные результаты используются повторно, если они новее класса.
 *
 */
public class BenchmarkBatchRunner
{
	/** базовая папка */
	private File mainDir;
	/** пакет */
	private String thePackage;
	/** папка для записи отчета */
	protected String outDir = ".";
	/** подробно ли выводить */
	private boolean verbose;
	/** форсировать ли запуск бенчмарков игнорируя ранее сохраненные данные */
	private boolean force;

	/**
	 * Инициализация.
	 * @param args аргументы командной строки
	 */
	public BenchmarkBatchRunner(String[] args) {
		new CmdLineProcessor(args) {
			@Override
			protected void processFlag() {
				if (equals("-mips")) {
					// -mips takes millions, e.g. 2400 gives 2,400,000,000.
					Benchmark.MIPS = Integer.parseInt(next()) * 1000000L;
					System.out.println(Format.formatNum(Benchmark.MIPS) + "IPS");
				}
				else
				if (equals("-dir"))
					mainDir = new File(next());
				else
				if (equals("-package"))
					thePackage = next();
				else
				if (equals("-verbose"))
					verbose = true;
				else
				if (equals("-force"))
					force = true;
				else
				if (equals("-o"))
					outDir = next();
				else
					super.processFlag();
			}

			@Override
			protected void postCheck() {
				// -dir is required. Class names are derived relative to it.
				if (mainDir == null)
					error("please specify -dir");
			}
		};
	}

	/**
	 * Точка входа.
	 * @param args аргументы командной строки
	 * @throws java.lang.Exception при ошибке или нарушении прав доступа или отсуствии класса
	 */
	static public void main(String[] args) throws java.lang.Exception {
		new BenchmarkBatchRunner(args).run();
		System.exit(0);
	}

	/**
	 * Запускает бенчмарки.
	 * @throws IllegalArgumentException при ошибке
	 * @throws SecurityException при ошибке или нарушении прав доступа
	 * @throws IllegalAccessException при ошибке или нарушении прав доступа или отсутствии класса
	 * @throws InvocationTargetException при ошибке
	 * @throws ClassNotFoundException при ошибке 
	 * @throws NoSuchMethodException при ошибке 
	 * @throws IOException при ошибке
	 */
	public void run()
		throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException {
		// The values are either a Statistics object loaded from a cached result or a public no-arg
		// Constructor still to be run.
		Hashtable<Class, Object> benchmarks = collectClasses();
		// The report is encoded in UTF-8 to match the charset declared in the meta tag below.
		XmlWriter writer = new XmlWriter(new PrintWriter(new OutputStreamWriter(new FileOutputStream(outDir + "/" + "benchmarks.html"), StringUtils.UTF8)));
		try {
		writer.writeStartElement("html");
		writer.writeStartElement("head");
		writer.writeElement("meta", "http-equiv", "content-type", "content", "text/html; charset=utf-8");
		writer.writeEndElement("head");
		writer.writeStartElement("body");
		writer.writeElement("style", ResourceManager.loadTextFile("style.css", getClass()));
		writer.writeStartElement("table");
		writer.writeStartElement("tr");
		writer.writeElement("td", "Benchmark");
		writer.writeElement("td", "Duration");
		writer.writeElement("td", "Error");
		writer.writeElement("td", "Min");
		writer.writeElement("td", "Max");
		writer.writeElement("td", "OPS");
		writer.writeElement("td", "cycles");
		writer.writeEndElement("tr");
		ArrayList<Class> classes = new ArrayList<Class>(benchmarks.keySet());
		// Sorting by class name keeps row order stable, since Hashtable order is unspecified.
		Collections.sort(classes, new Comparator<Class>() {
			public int compare(Class c1, Class c2) {
				return c1.getName().compareTo(c2.getName());
			}
		});
		for (Class clazz: classes) {
			Object value = benchmarks.get(clazz);
			Statistics stat = null;
			if (value instanceof Statistics)
				stat = (Statistics)value;
			else {
				System.out.print(ClassUtils.getShortClassName(clazz) + " ");
				Constructor<?> ctor = (Constructor<?>)value;
				// MAX_VALUE marks "not yet known". The first instance replaces it with its outer
				// repeats, and the loop bound is re-read every iteration.
				int repeats = Integer.MAX_VALUE;
				int innerRepeats = 0;
				stat = new Statistics();
				try {
					System.out.print("[");
					System.out.flush();
					for (int i = 0; i < repeats; i++) {
						// A collection before each fresh instance reduces garbage left by the
						// previous run skewing the timing.
						System.gc();
						Benchmark benchmark = (Benchmark)ctor.newInstance();
						if (repeats == Integer.MAX_VALUE) {
							repeats = benchmark.getOuterRepeats();
							innerRepeats = benchmark.getInnerRepeats();
						}
						// Dots appear about ten times per benchmark, e.g. 35 repeats gives a dot
						// every 3rd run. Fewer than 10 repeats gives a dot every run.
						int display = Math.max(1, repeats / 10);
						long duration = benchmark.run();
						stat.addSample(duration);
						if (verbose)
							System.out.println("Duration: " + Format.formatPicos(duration * 1000000000L / benchmark.getInnerRepeats()).replace('\u03bc', 'u') + "s (" + Format.formatMillis(duration) + "s / " + benchmark.getInnerRepeats() + ")");
						else
							if (i % display == 0)
								System.out.print(".");
					}
				}
				catch (InstantiationException e) {
					// экземпляр создать не удалось - ничего не делать
				}
				// This converts milliseconds per batch into picoseconds per iteration, e.g. with
				// 1000 inner repeats, 5 ms becomes 5,000,000 ps.
				stat = stat.scale(1000000000.0 / innerRepeats);
				// It is saved so later runs reuse it until the class file becomes newer or -force
				// is given.
				Benchmark.formatXml(clazz, stat, mainDir);
				System.out.println("]");
			}
			if (stat != null && !stat.isEmpty())
				Benchmark.formatHtml(writer, clazz, stat);
		}
		writer.writeEndElement("table");
		writer.writeEndElement("body");
		writer.writeEndElement("html");
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Составляет таблицу (результаты + возможные бенчмарки).
	 * @return сделанная таблица
	 * @throws IllegalArgumentException при ошибке
	 * @throws SecurityException при ошибке или нарушении прав доступа
	 * @throws IllegalAccessException при ошибке или нарушении прав доступа или отсутствии класса
	 * @throws InvocationTargetException при ошибке
	 * @throws ClassNotFoundException при ошибке 
	 * @throws NoSuchMethodException при ошибке 
	 * @throws IOException при ошибке
	 */
	private Hashtable<Class, Object> collectClasses()
			throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException {
		Hashtable<Class, Object> table = new Hashtable<Class, Object>();
		// -package narrows the search to its folder, with dots turned into separators.
		if (thePackage != null)
			collectClasses(table, new File(mainDir + "/" + thePackage.replace('.', '/')));
		else
			collectClasses(table, mainDir);
		return table;
	}

	/**
	 * Рекурсивно собирает классы. Рекурсия ведет по подпапкам.
	 * @param table таблица результатов
	 * @param dir папка
	 * @throws IllegalArgumentException при ошибке
	 * @throws SecurityException при ошибке или нарушении прав доступа
	 * @throws IllegalAccessException при ошибке или нарушении прав доступа или отсутствии класса
	 * @throws InvocationTargetException при ошибке
	 * @throws ClassNotFoundException при ошибке 
	 * @throws NoSuchMethodException при ошибке 
	 * @throws IOException при ошибке
	 */
	private void collectClasses(Hashtable<Class, Object> table, File dir)
			throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException {
		// Subfolders are searched before this folder's own class files.
		for (File subdir: dir.listFiles(new DirectoryFilter()))
			collectClasses(table, subdir);
		for (File file: dir.listFiles(new FileFilter("*.class"))) {
			// The class name is the file path after mainDir plus separator, with separators
			// turned into dots, e.g. mainDir/a/b/XBenchmark.class gives a.b.XBenchmark.
			// Class.forName must then be able to load it.
			String className = StringUtils.removeHead(StringUtils.removeTail(file.getPath(), ".class"), mainDir + File.separator).replace(File.separatorChar, '.');
			Class<?> clazz = Class.forName(className);
			if (clazz != null)
				if (Benchmark.class.isAssignableFrom(clazz)) {
					String classFileName = mainDir + "/" + ClassUtils.getClassFileName(clazz);
					File statFile = new File(PathUtils.changeExtension(classFileName, "xml"));
					// A cached result is reused only when it is strictly newer than the class file
					// and -force is off.
					if (!force && statFile.isFile() && statFile.lastModified() > new File(classFileName).lastModified())
						table.put(clazz, Statistics.fromXml(statFile.getPath()));
					else {
						// Without a public no-arg constructor this throws NoSuchMethodException,
						// which aborts the whole run.
						Constructor ctor = clazz.getConstructor();
						if (ctor != null)
							table.put(clazz, ctor);
					}
				}
		}
	}
}
