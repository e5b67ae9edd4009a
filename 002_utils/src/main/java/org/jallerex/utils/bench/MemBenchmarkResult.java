package org.jallerex.utils.bench;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

/**
 * Результат бенчмарка памяти.
 *
 */
public class MemBenchmarkResult {
	/** размер первого экземпляра */
	long firstInstance;
	/** размер последующих экземпляров */
	long nextInstance;
	/** класс, соответствующий результату теста */
	private Class clazz;

	/**
	 * Создает объект.
	 * @param clazz класс, соответствующий результату теста
	 */
	public MemBenchmarkResult(Class clazz) {
		// Both sizes stay 0 until set. fromXml fills them from the file.
		this.clazz = clazz;
	}
	
	/**
	 * Создает объект.
	 * @param firstInstance размер первого экземпляра
	 * @param nextInstance размеры всех экземпляров, кроме первого
	 * @param clazz класс, соответствующий результату теста
	 */
	public MemBenchmarkResult(long firstInstance, long nextInstance, Class clazz) {
		this.firstInstance = firstInstance;
		this.nextInstance = nextInstance;
		this.clazz = clazz;
	}
	
	/**
	 * Возвращает размер первого экземпляра.
	 * @return размер первого экземпляра
	 */
	public long getFirstInstance() {
		return firstInstance;
	}

	/**
	 * Возвращает размеры всех последующих экземпляров.
	 * @return размеры всех последующих экземпляров
	 */
	public long getNextInstance() {
		return nextInstance;
	}

	/** 
	 * Пишет в XML HTML.
	 * @param writer куда писать
	 */
	public void formatHtml(XmlWriter writer) {
		writer.writeStartElement("tr");
		writer.writeElement("td", StringUtils.removeTail(ClassUtils.getShortClassName(clazz), "Benchmark"));
		writer.writeElement("td", "align", "right", Format.formatBytes(firstInstance));
		// Above 1000 bytes the exact byte count is appended after the formatted size.
		writer.writeElement("td", "align", "right", Format.formatBytes(nextInstance) + (nextInstance > 1000 ? " (" + nextInstance + "B)" : ""));
		// Integer division by 8, e.g. 8200 gives 1025. The raw figure is appended above 8000.
		writer.writeElement("td", "align", "right", Format.formatNum(nextInstance / 8) + (nextInstance > 8000 ? " (" + (nextInstance / 8) + "B)" : ""));
		writer.writeEndElement("tr");
	}

	/**
	 * Записывает в файл. Имя файла задается по имени теста.
	 * @param mainDir куда писать
	 * @throws IOException при ошибке ввода-вывода
	 */
	public void writeXml(String mainDir) throws IOException {
		// This uses the same naming as Benchmark.formatXml, the class file path with an .xml
		// extension under mainDir.
		String fileName = mainDir + "/" + PathUtils.changeExtension(ClassUtils.getClassFileName(clazz), "xml");
		XmlWriter writer = null;
		try {
			writer = new XmlWriter(new PrintWriter(new FileWriter(fileName)));
			writer.writeStartElement("memBench");
			writer.writeElement("firstInstance", "size", String.valueOf(firstInstance));
			writer.writeElement("nextInstance", "size", String.valueOf(nextInstance));
			writer.writeEndElement("memBench");
		}
		finally {
			// The writer is closed even if writing fails, but only if it was created.
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Создает из файла XML.
	 * @param path путь к файлу
	 * @param clazz класс, соответствующий результату теста
	 * @return созданный объект
	 * @throws IOException при ошибке
	 */
	public static MemBenchmarkResult fromXml(String path, final Class clazz) throws IOException {
		// The root must be memBench, and its children only firstInstance or nextInstance. Any
		// other tag throws. A missing child leaves its size at 0.
		final MemBenchmarkResult result = new MemBenchmarkResult(clazz);
		RecursiveDescentSaxHandler.parse(path, new ElementHandlerAdapter() {
			@Override
			public IElementHandler startChildElement(String tagName, Attributes attributes) {
				if ("memBench".equals(tagName)) {
					return new ElementHandlerAdapter() {
						@Override
						public IElementHandler startChildElement(String tagName,
								Attributes attributes) {
							if ("firstInstance".equals(tagName)) {
								// A missing or non-numeric size attribute throws
								// NumberFormatException.
								result.firstInstance = Long.parseLong(attributes.getValue("size"));
								return NOP;
							}
							else
							if ("nextInstance".equals(tagName)) {
								result.nextInstance = Long.parseLong(attributes.getValue("size"));
								return NOP;
							}
							else
								throw unexpectedTag(tagName);
						}
					};
				}
				else
					throw unexpectedTag(tagName);
			}
		});
		return result;
	}
}
