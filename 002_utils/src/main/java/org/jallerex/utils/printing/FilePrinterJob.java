/*
 * A PrinterJob that writes each page of the Pageable given to setPageable into files made by an
 * IOutputStreamFactory, instead of sending them to a printer. setPageable must be called before
 * print. Default and validated page formats come from the wrapped real job. Dialogs, setPrintable,
 * cancel and several queries throw UnsupportedOperationException. Page numbering continues from
 * the constructor's first page, and getPage then reports the last number written, so a later job
 * can carry on the sequence.
 */
package org.jallerex.utils.printing;

import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.io.ZipOutputStreamFactory;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.logging.LoggerUtils;

public class FilePrinterJob extends PrinterJob {

	private PrinterJob inner;
	private Pageable document;
	private String jobName;
	/**
	 * Starts as the constructor's firstPage and becomes the number of the last page written once
	 * print returns.
	 */
	private int page;
	private IOutputStreamFactory factory;
	private int imageCount;
	private String jobId;
	private String title;
	
	public FilePrinterJob(PrinterJob inner,IOutputStreamFactory factory,int firstPage,String jobId, String title) {
		this.inner=inner;
		this.factory=factory;
		this.page=firstPage;
		this.jobId=jobId;
		this.title=title;
	}

	@Override
	public void setPrintable(Printable painter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPageable(Pageable document) throws NullPointerException {
		this.document=document;
	}

	@Override
	public boolean printDialog() throws HeadlessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PageFormat pageDialog(PageFormat page) throws HeadlessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PageFormat defaultPage(PageFormat page) {
		return inner.defaultPage(page);
	}

	@Override
	public PageFormat validatePage(PageFormat page) {
		return inner.validatePage(page);
	}

	@Override
	public void print() {
		try {
			FilePrinterJobImpl graphics=null;
			try {
				graphics=new FilePrinterJobImpl(factory,page,jobId);
				// For each page, newPage opens its file, the Printable draws into it, and
				// finishPage closes the file and writes the page's images. With firstPage 0 and
				// three pages, the entries are "1", "2" and "3", and page ends as 3.
				for(int i=0;i<document.getNumberOfPages();i++) {
					Printable page=document.getPrintable(i);
					PageFormat format=document.getPageFormat(i);
					LoggerUtils.fine(getClass(),"Page: "+String.valueOf(i+1));
					Graphics2D gr=graphics.newPage(format);
					page.print(gr,document.getPageFormat(i),i);
					graphics.finishPage(gr);
				}
				page=graphics.getPageIndex();
				// The title is written only once per archive, but only a ZipOutputStreamFactory
				// can report an existing "title" entry. With any other factory, the title is
				// written again.
				if(title!=null)
					if(!titlePrinted()) {
						writeTitle();
					}
			} finally {
				if(graphics!=null)
					graphics.close(false);
			}
		} catch (Throwable e) {
			throw Exceptions.wrap(e);
		}
	}

	private boolean titlePrinted() {
		if(factory instanceof ZipOutputStreamFactory) {
			if(((ZipOutputStreamFactory)factory).fileCreated("title"))
				return true;
		}
		return false;
	}

	private void writeTitle() throws IOException {
		OutputStream stream=null;
		try {
			stream=factory.createFile("title");
			IOUtils.saveTextFile(new OutputStreamWriter(stream,StringUtils.UTF8),title);
		} finally {
			if(stream!=null)
				factory.closeStream(stream);
		}
	}

	public int getPage() {
		return page;
	}

	@Override
	public void setCopies(int copies) {
	}

	@Override
	public int getCopies() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUserName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setJobName(String jobName) {
		this.jobName=jobName;
	}

	@Override
	public String getJobName() {
		return jobName;
	}

	@Override
	public void cancel() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCancelled() {
		throw new UnsupportedOperationException();
	}

}
