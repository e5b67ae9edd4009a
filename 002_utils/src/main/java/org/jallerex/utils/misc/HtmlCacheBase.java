/*
 * Supplies the file cache with an error creator that renders a failed item as an HTML fragment,
 * with the exception message as a heading and the escaped stack trace in a pre block, written as
 * one UTF-8 entry.
 */
package org.jallerex.utils.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.XmlWriter;

/**
 * File cache providing an error creator producing HTML.
 */
public abstract class HtmlCacheBase extends FileCacheBase
{

	public static final CacheItemErrorCreator HTML_ERROR_CREATOR = new CacheItemErrorCreator()
	{
		public void createItem(Throwable e, IOutputStreamFactory factory) throws IOException
		{
			// The entry name is irrelevant, because the first entry is stored under the item's
			// key.
			OutputStream out = factory.createFile("-");
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StringUtils.UTF8));
			// String.valueOf turns a null message into the text "null" before escaping.
			pw.println("<h1>" + XmlWriter.xmlEscape(String.valueOf(e.getMessage())) + "</h1>");
			pw.println("<pre>");
			pw.print(XmlWriter.xmlEscape(StringUtils.getStackTrace(e)));
			pw.println("</pre>");
			// Flushing before closeStream pushes the writer's buffered text into the entry.
			pw.flush();
			factory.closeStream(out);
		}
	};

}
