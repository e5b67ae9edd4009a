/*
 * Serves a print job recorded in a zip archive back to the Java printing API as a Pageable. Each
 * page entry is parsed on demand by BinaryFilePlaybackParser and cached behind a soft reference,
 * so memory pressure can drop it and the next request parses it again. The page count and the
 * title are worked out once and then kept. Printing a page replays its recorded actions onto the
 * Graphics2D it is given. The "title" entry supplies the title, and "pageMap.xml" supplies an
 * ElementPageMap.
 */
package org.jallerex.utils.printing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.TitleProvider;

public class FilePlaybackPageable implements Pageable,TitleProvider {

	protected File file;
	private String title;
	private Integer numberOfPages;
	
	/**
	 * One parsed page: its recorded drawing actions and the page format stored with them.
	 */
	private static class PageInfo {
		private PlaybackAction[] actionQueue;
		private PageFormat format;
		
		public static PageInfo parse(File file,int index) throws IOException {
			PageInfo info=new PageInfo();
			BinaryFilePlaybackParser filePlayback=new BinaryFilePlaybackParser(file,index);
			info.actionQueue=filePlayback.getActionQueue();
			info.format=filePlayback.getFormat();
			return info;
		}

		public PageFormat getFormat() {
			return format;
		}
		
		public void play(Graphics2D graphics) {
			// Each replay gets a new context, and the actions run in their recorded order.
			PlaybackContext context=new PlaybackContext(graphics);
			for(PlaybackAction action:actionQueue)
				action.apply(context);
		}
		
	}
	
	public FilePlaybackPageable(File file) {
		this.file=file;
	}
	
	public int getNumberOfPages() {
		// Pageable.getNumberOfPages cannot throw checked exceptions, so an IOException is wrapped
		// in a RuntimeException.
		if(numberOfPages==null)
			try {
				numberOfPages=countPages();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		return numberOfPages;
	}
	
	public String getTitle(Locale locale) {
		// An archive with no "title" entry leaves title null, so the archive is opened again on
		// every call.
		if(title==null)
			try {
				title=getTitleImpl();
			} catch (IOException e) {
				throw Exceptions.wrap(e);
			}
		return title;
	}
	private String getTitleImpl() throws IOException {
		String title=null;
		ZipFile zipFile=null;
		try {
			zipFile=new ZipFile(file);
			ZipEntry entry=zipFile.getEntry("title");
			if(entry!=null)
				title=IOUtils.loadTextFile(new InputStreamReader(zipFile.getInputStream(entry),StringUtils.UTF8));
		} finally {
			if(zipFile!=null)
				zipFile.close();
		}
		return title;
	}
	
	private int countPages() throws IOException {
		return countPages(file);
	}
	
	public static int countPages(File file) throws IOException {
		ZipInputStream stream=null;
		int numOfPages=0;
		try {
			stream=new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
			ZipEntry entry;
			// page entries are named by their page number; other entries are skipped
			while((entry=stream.getNextEntry())!=null) {
				try {
					// The count is the highest numeric name, not the number of entries: entries
					// "1", "2", "3" and "title" give 3. Gaps in the numbering are not detected.
					numOfPages=Math.max(numOfPages,Integer.parseInt(entry.getName()));
				} catch (NumberFormatException e) {
				}
			}
		} finally {
			if(stream!=null)
				stream.close();
		}
		return numOfPages;
	}

	/**
	 * Returns null for an index at or past the page count.
	 */
	public PageFormat getPageFormat(int pageIndex) {
		try {
			PageInfo info=getPageInfo(pageIndex);
			return info!=null?info.getFormat():null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Printable getPrintable(final int pageIndex) throws IndexOutOfBoundsException {
		// Out-of-range indexes return null instead of throwing.
		if(pageIndex>=getNumberOfPages())
			return null;
		return new Printable() {
			// The page and format passed in are ignored; this always replays the page captured in
			// pageIndex.
			public int print(Graphics graphics, PageFormat pageFormat, int printedPageIndex) throws PrinterException {
				try {
					getPageInfo(pageIndex).play((Graphics2D)graphics);
					return PAGE_EXISTS;
				} catch (IOException e) {
					throw new PrinterException(e.getMessage());
				}
			}
		};
	}
	
	/**
	 * A missing cache entry or a cleared soft reference causes a reparse. Out-of-range indexes
	 * return null and are not cached.
	 */
	protected PageInfo getPageInfo(int pageIndex) throws IOException {
		SoftReference<PageInfo> ref=pages.get(pageIndex);
		PageInfo info=null;
		if(ref!=null)
			info=ref.get();
		if(info==null) {
			if(pageIndex>=getNumberOfPages())
				return null;
			info=PageInfo.parse(file,pageIndex);
			pages.put(pageIndex,new SoftReference<PageInfo>(info));
		}
		return info;
	}
	
	private Hashtable<Integer,SoftReference<PageInfo>> pages=new Hashtable<Integer,SoftReference<PageInfo>>();
	private SoftReference<ElementPageMap> pageMapRef;

	/**
	 * Read errors are printed and null is returned. Null is never cached, so the next call tries
	 * the archive again.
	 */
	public ElementPageMap getPageMap() {
		ElementPageMap pageMap=null;
		if(pageMapRef!=null)
			pageMap=pageMapRef.get();
		if(pageMap==null) {
			try {
				ZipFile zipFile=null;
				try {
					zipFile=new ZipFile(file);
					ZipEntry entry=zipFile.getEntry("pageMap.xml");
					if(entry!=null) {
						InputStream stream=zipFile.getInputStream(entry);
						pageMap=ElementPageMap.load(stream);
					}
				} finally {
					if(zipFile!=null)
						zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(pageMap!=null)
				pageMapRef=new SoftReference<ElementPageMap>(pageMap);
		}
		return pageMap;
	}

}
