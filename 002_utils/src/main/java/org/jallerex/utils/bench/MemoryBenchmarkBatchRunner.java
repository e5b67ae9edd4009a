/*
 * Scans a tree of compiled classes for MemoryBenchmark subclasses, runs those without an
 * up-to-date XML result, and writes every result as a row of an HTML table in
 * outDir/memBenchmarks.html. The constructor parses the command line into the fields. run then
 * calls collectClasses, which maps each benchmark class either to a result loaded from its cached
 * XML file or to its public no-argument constructor. run sorts the classes by name, runs the
 * constructor-mapped ones and saves their results as XML under mainDir before adding the rows.
 * Class names are taken from file paths below mainDir, so those classes must be loadable by name.
 */
package org.jallerex.utils.bench;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.jallerex.utils.io.DirectoryFilter;
import org.jallerex.utils.io.FileFilter;
import org.jallerex.utils.lang.ClassUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.misc.cmdLine.CmdLineProcessor;
import org.jallerex.utils.text.Format;
import org.jallerex.utils.xml.XmlWriter;

public class MemoryBenchmarkBatchRunner {

	/**
	 * Root of the compiled class tree; set by the required -dir flag, and class names are taken
	 * relative to it.
	 */
	private String mainDir;
	/**
	 * Optional dotted package name that narrows the scan to its subdirectory of mainDir.
	 */
	private String thePackage;
	protected String outDir = ".";
	/**
	 * When set by -force, every benchmark is rerun even if its XML result is newer than its class
	 * file.
	 */
	private boolean force;
	
	public MemoryBenchmarkBatchRunner(String args[])
	{
		// Each flag that takes a value reads it with next(); unknown flags go to the base
		// processor, and postCheck reports an error when -dir was not given.
		new CmdLineProcessor(args)
		{
			protected void processFlag()
			{
				if (equals("-mips"))
				{
					// The value is in millions and the long literal makes the product a long, so
					// "-mips 3000" gives 3,000,000,000 without int overflow.
					Benchmark.MIPS=Integer.parseInt(next())*1000000l;
					System.out.println(Format.formatNum(Benchmark.MIPS)+"IPS");
				}
				else if (equals("-dir"))
				{
					mainDir = next();
				}
				else if (equals("-package"))
				{
					thePackage = next();
				}
				else if (equals("-force"))
				{
					force = true;
				}
				else if (equals("-o"))
				{
					outDir = next();
				}
				else
				{
					super.processFlag();
				}
			}
			
			protected void postCheck()
			{
				if (mainDir == null)
				{
					error("please specify -dir");
				}
			}
		};
	}
	
	public static void main(String[] args) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
	{
		new MemoryBenchmarkBatchRunner(args).run();
		System.exit(0);
	}

	public void run() throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
	{
		// Each value is either a MemBenchmarkResult or a Constructor, and the loop below tells
		// them apart with instanceof.
		Hashtable<Class, Object> benchmarks = collectClasses();

		XmlWriter writer = new XmlWriter(
				new PrintWriter(
				new OutputStreamWriter(
				new FileOutputStream(
				outDir+"/memBenchmarks.html"), StringUtils.UTF8)));
		
		try
		{
		writer.writeStartElement("html");
		writer.writeStartElement("head");
		writer.writeElement("meta", "http-equiv", "content-type", "content", "text/html; charset=utf-8");
		writer.writeEndElement("head");
		writer.writeStartElement("body");
		writer.writeStartElement("table", "border", "1", "cellpadding", "5", "cellspacing", "0");
		writer.writeStartElement("tr");
		writer.writeElement("td", "Benchmark");
		writer.writeElement("td", "First Instance");
		writer.writeElement("td", "Next Instance");
		writer.writeElement("td", "Units");
		writer.writeEndElement("tr");
		
		// Sorting by fully qualified name keeps the table rows in a stable order between runs.
		ArrayList<Class> classes = new ArrayList<Class>((Collection) benchmarks.keySet());
		Collections.sort(classes, new Comparator<Class>()
		{
			public int compare(Class c1, Class c2)
			{
				return c1.getName().compareTo(c2.getName());
			}
		});
		
		for (Class clazz: classes)		
		{
			Object value = benchmarks.get(clazz);
			MemBenchmarkResult result = null;
			// Cached results are only added to the table; they are neither rerun nor written back.
			if (value instanceof MemBenchmarkResult){
				result = (MemBenchmarkResult)value;
			}
			else
			{			
				System.out.print(ClassUtils.getShortClassName(clazz));
				Constructor<MemoryBenchmark> ctor = (Constructor) value;
	
				try
				{
					// The class name was printed without a newline, so flushing shows it before a
					// benchmark that may run for a long time.
					System.out.flush();
					MemoryBenchmark benchmark = ctor.newInstance();
					result = benchmark.run();
				}
				catch(java.lang.InstantiationException nonInstantiable){
					// abstract classes -- ignore
				}
				
				if (result != null)
					result.writeXml(mainDir);
				
				System.out.println(".");				
			}
			if (result != null)
				result.formatHtml(writer);
		}

		writer.writeEndElement("table");
		writer.writeEndElement("body");
		writer.writeEndElement("html");
		}
		finally
		{
			// Closing in finally writes out the file even when a benchmark throws.
			writer.close();
		}
	}

	private Hashtable<Class, Object> collectClasses() throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
	{
		Hashtable<Class, Object> table = new Hashtable<Class, Object>();
		if (thePackage != null)
		{
			// With mainDir "bin" and package "a.b" the scan starts at "bin/a/b".
			collectClasses(table, mainDir + "/" + thePackage.replace('.', '/'));
		}
		else
		{
			collectClasses(table, mainDir);
		}
		return table;
	}

	private void collectClasses(Hashtable<Class, Object> table, String dir) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException
	{
		// Subdirectories are walked depth-first before the files of the current directory.
		String dirs[] = new File(dir).list(new DirectoryFilter());
		for (int i = 0; i < dirs.length; i++)
		{
			collectClasses(table, dir + "/" + dirs[i]);
		}		
		String files[] = new File(dir).list(new FileFilter("*.class"));
		for (int i = 0; i < files.length; i++)
		{
			String fileName = dir+"/"+ files[i];
			// For example "bin/a/b/Foo.class" becomes "a/b/Foo" and then the class name "a.b.Foo".
			String className = StringUtils.removeHead(StringUtils.removeTail(fileName, ".class"), mainDir + "/").replaceAll("/", ".");
			Class<?> clazz = Class.forName(className);
			if ((clazz != null) && (MemoryBenchmark.class.isAssignableFrom(clazz)))
			{
				String classFileName = mainDir + "/" + ClassUtils.getClassFileName(clazz);
				
				File resultFile = new File(PathUtils.changeExtension(classFileName, "xml"));
				
				// The cached XML is used only without -force and only when it is newer than the
				// class file, so recompiling a benchmark makes it run again.
				if ((!force)&&(resultFile.isFile())&&(resultFile.lastModified()>new File(classFileName).lastModified()))
				{
					table.put(clazz, MemBenchmarkResult.fromXml(resultFile.getPath(), clazz));
				}
				else
				{
					// getConstructor needs a public no-argument constructor and throws
					// NoSuchMethodException otherwise, which ends the whole run.
					Constructor ctor = clazz.getConstructor();
					if (ctor != null)
						table.put(clazz,ctor);
				}
			}
		}
	}

}
